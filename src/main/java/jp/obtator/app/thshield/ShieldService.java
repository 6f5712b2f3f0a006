/*
 * Runs a repeating cycle on the main looper. schedule posts cycle after CYCLE_INTERVAL, and cycle
 * calls showAds, which does one of three things: it reschedules when an excluded package is in
 * front, adds an AdsOverlay window in eco mode, or starts AdsActivity. After the first start, a
 * new cycle is posted only by that excluded case or by observer code 101; code 102 removes the
 * overlay and 103 reloads the excluded packages. Intent actions start and stop the keeper.
 * onDestroy cancels the cycle, detaches the observer, removes any overlay and writes back the
 * saved brightness level and mode.
 */
package jp.obtator.app.thshield;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import jp.obtator.app.thshield.db.ExcludeApps;
import jp.obtator.app.thshield.overlay.AdsOverlay;
import jp.obtator.app.thshield.pref.PrefSystem;
import jp.obtator.lib.util.Observer;
import jp.obtator.lib.util.S;

/**
 * The shield keeper: while it runs, an ad screen comes every CYCLE_INTERVAL, unless an excluded
 * app is in front. Ending it puts back the brightness that ControlActivity saved.
 */
public class ShieldService extends Service {

    /**
     * Time from the start, and from the end of each ad screen, to the next ad screen.
     */
    public static final long CYCLE_INTERVAL = 10 * 60 * 1000L;

    private MyApplication app;
    private PrefSystem prefSystem;
    /**
     * On the main looper, so cycle and the window changes it makes run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Package names of the excluded apps, copied from the database by loadExcludeList.
     */
    private List<String> excludeList = new ArrayList<>();
    /**
     * Non-null only while an overlay window is added.
     */
    private AdsOverlay adsOverlay;
    /**
     * Set by the first start action and never cleared here; stopping destroys the service, and a
     * new instance begins with false.
     */
    private boolean isKeeping = false;

    @Override
    public void onCreate() {
        super.onCreate();
        app = S.cast(getApplication());
        prefSystem = new PrefSystem(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action and does nothing.
        String action = (intent != null) ? intent.getAction() : null;
        if ("jp.obtator.app.bbshield.action_start_keeper".equals(action)) {
            // A second start while keeping changes nothing.
            if (!isKeeping) {
                isKeeping = true;
                app.addObserver(observer);
                loadExcludeList();
                schedule();
            }
        } else if ("jp.obtator.app.bbshield.action_stop_keeper".equals(action)) {
            // Leads to onDestroy, which undoes what the start did.
            stopSelf();
        }
        // Not recreated by the system after being killed, so the keeper runs only after an
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels a pending cycle so that showAds cannot run after destruction.
        handler.removeCallbacks(cycle);
        app.removeObserver(observer);
        // Removed after the observer, so its detach no longer reaches this service.
        removeOverlay();

        ContentResolver cr = getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, prefSystem.brightLevelDefault.get());
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, prefSystem.brightModeDefault.get());

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void schedule() {
        // Removing first keeps at most one cycle pending, so repeated starts or 101 codes do not
        // stack up several ad screens.
        handler.removeCallbacks(cycle);
        // With CYCLE_INTERVAL at 600000 ms, an ad screen that ends at minute 12 leads to the next
        // one at minute 22.
        handler.postDelayed(cycle, CYCLE_INTERVAL);
    }

    private void loadExcludeList() {
        // Cleared before reloading so that packages deleted from the database drop out.
        excludeList.clear();
        for (ExcludeApps ea : app.getDaoSession().getExcludeAppsDao().loadAll()) {
            excludeList.add(ea.getPkg());
        }
    }

    private boolean isExcludedAppInFront() {
        ActivityManager am = S.cast(getSystemService(Context.ACTIVITY_SERVICE));
        // Only the topmost task is asked for; on recent Android versions getRunningTasks may
        // return only this app's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // False when no task is returned; otherwise an exact string match on the top activity's
        // package name.
        return !tasks.isEmpty() && excludeList.contains(tasks.get(0).topActivity.getPackageName());
    }

    private void showAds() {
        // An excluded app in front skips this ad screen and tries again a full interval later.
        if (isExcludedAppInFront()) {
            schedule();
        } else if (prefSystem.ecoShieldMode.get()) {
            // Eco mode draws the ad screen as a full-screen window over other apps instead of
            // starting an activity.
            adsOverlay = new AdsOverlay(this);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    0,
                    PixelFormat.TRANSLUCENT);
            // Adding this window type needs the draw-over-other-apps permission; from Android O,
            // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE for apps.
            getWindowManager().addView(adsOverlay, lp);
        } else {
            // NEW_TASK is needed to start an activity from a service context.
            startActivity(new Intent(getApplicationContext(), AdsActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void removeOverlay() {
        if (adsOverlay != null) {
            // The overlay's onDetachedFromWindow then sends 101 or stops this service.
            getWindowManager().removeView(adsOverlay);
            // Cleared so that a later 102 or onDestroy does not remove the same view twice.
            adsOverlay = null;
        }
    }

    private WindowManager getWindowManager() {
        return S.cast(getSystemService(Context.WINDOW_SERVICE));
    }

    private Runnable cycle = new Runnable() {
        @Override
        public void run() {
            showAds();
        }
    };

    /**
     * Registered for codes 101, 102 and 103; it is added on start and removed in onDestroy.
     */
    private Observer observer = new Observer(101, 102, 103) {
        @Override
        public void notify(int code, Bundle data) {
            switch (code) {
                // The ad screen ended with Next or its countdown.
                case 101:
                    schedule();
                    break;
                // AdsOverlay finished.
                case 102:
                    removeOverlay();
                    break;
                // ExcludePage changed the list.
                case 103:
                    loadExcludeList();
                    break;
            }
        }
    };
}
