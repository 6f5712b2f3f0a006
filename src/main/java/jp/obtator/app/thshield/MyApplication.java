/*
 * Sets up the application-wide services: billing with its one subscription, push registration, and
 * the local database session. Billing is built in onCreate before the base class's onCreate runs.
 * Push registration and billing startup run in afterInit, and getDaoSession opens the database
 * lazily on first use.
 */
package jp.obtator.app.thshield;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import jp.obtator.app.thshield.db.DaoMaster;
import jp.obtator.app.thshield.db.DaoSession;
import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.billing.Billing;
import jp.obtator.lib.sys.api.Gcm;
import jp.obtator.lib.sys.api.OnFinishListener;

public class MyApplication extends BaseApplication {

    private static final int APP_ID = 3;

    /**
     * Placeholder: no real key is kept here.
     */
    private static final String BILLING_PUBLIC_KEY = "PLACEHOLDER_PUBLIC_KEY";

    /**
     * Key 1: the remote-control subscription.
     */
    private static final String SKU_REMOTE = "thshield_remote";

    private static final String GCM_SENDER_ID = "000000000000";

    public Billing billing;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        // Ready before anything that BaseApplication starts can read it.
        billing = new Billing(this, BILLING_PUBLIC_KEY);
        billing.addSku(1, SKU_REMOTE);

        super.onCreate();
    }

    @Override
    public int getAppId() {
        return APP_ID;
    }

    @Override
    public boolean isDebug() {
        // True only for builds that have the debuggable flag set.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void afterInit() {
        // Gcm registers only once the license is initialised.
        new Gcm(this).regist(GCM_SENDER_ID, new OnFinishListener() {
            @Override
            public void onFinish(Bundle _data) {
                // An empty or missing "register" value counts as not registered.
                license.setGcmRegisted(_data.getString("register", "").length() > 0);
            }
        });

        billing.startup();
    }

    /**
     * Synchronized so that two threads cannot both open the database and build two sessions. Every
     * caller then shares the one session.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(new DbHelper(this).getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
