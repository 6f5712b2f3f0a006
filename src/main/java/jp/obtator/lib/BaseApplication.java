/*
 * Creates the shared preferences and the license at start-up, then runs license initialisation and
 * the subclass's init inside a Background task, with afterInit in the task's callback. It also
 * keeps an observer list. notifyObservers sends a code with a Bundle to each observer whose filter
 * accepts that code, posting each delivery through Foreground.
 */
package jp.obtator.lib;

import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obtator.lib.sys.License;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.Foreground;
import jp.obtator.lib.util.Observer;

public abstract class BaseApplication extends Application{

	public License license;
	public PrefLib prefLib;

	/**
	 * A copy-on-write list, so observers can be added or removed while notifyObservers iterates
	 * over a snapshot.
	 */
	private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

	@Override
	public void onCreate() {
		super.onCreate();

		//Config
		prefLib = new PrefLib(this);

		//License
		license = new License(this);

		// The subclass init runs only after license.init, and afterInit only after both, in the
		// callback.
		Background.execute(new Background.Task() {
			@Override
			public void execute() {
				//ライセンスチェック
				license.init();

				BaseApplication.this.init();
			}

			@Override
			public void callback() {
				afterInit();
			}
		});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

    //Override
    abstract public int getAppId();
	abstract public boolean isDebug ();
	abstract protected void init ();
	abstract protected void afterInit ();

	public void addObserver (Observer observer) {
		observers.add(observer);
	}

	public void removeObserver (Observer observer) {
		observers.remove(observer);
	}

	/**
	 * Sends an empty Bundle when the caller has no data.
	 */
	public void notifyObservers(int code){
        Bundle data = new Bundle();
        notifyObservers(code, data);
    }

    public void notifyObservers(final int code, final Bundle data){
        for (final Observer observer : observers) {
            if (observer == null) {
                removeObserver(null);
                continue;
            }
            if (observer.filter(code)) {
                Foreground.execute(new Foreground.Task() {
                    @Override
                    public void execute() {
                        observer.notify(code, data);
                    }
                });
            }
        }
    }

}
