/*
 * Checks the keeper cycle of ShieldService. Once started with the start_keeper action, each
 * CYCLE_INTERVAL it shows either AdsActivity or, in eco mode, an AdsOverlay window, and it skips
 * the cycle when an excluded app is in front. nextCycle advances the main looper to one second
 * before the interval and asserts that nothing has appeared yet. It then advances the last second
 * and returns the activity start, if there was one. adsScreen and overlay(int) close what appeared
 * with the next or stop button, and stop ends the service.
 */
package jp.obtator.app.thshield;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

import jp.obtator.app.thshield.db.ExcludeApps;
import jp.obtator.app.thshield.overlay.AdsOverlay;
import jp.obtator.app.thshield.pref.PrefSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShieldServiceTest extends AppTest {

    /**
     * Builds the service and starts it with the keeper action as written. The caller keeps the
     * controller only when it needs to destroy the service later.
     */
    private ServiceController<ShieldService> keeper() {
        return Robolectric.buildService(ShieldService.class, new Intent(app, ShieldService.class)
                .setAction("jp.obtator.app.bbshield.action_start_keeper")).create().startCommand(0, 1);
    }

    private static void idleFor(long ms) {
        // idleFor moves the clock forward by ms and runs the tasks that come due; the following
        // idle runs whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /** After a full cycle (nothing shown before), the ad screen that the keeper started. */
    private Intent nextCycle() {
        // Starts left over from an earlier cycle are cleared, so a start read afterwards can only
        // come from this cycle.
        shadowOf(app).clearNextStartedActivities();
        // Stopping 1000 ms short of the interval proves that nothing is shown early; the remaining
        // 1000 ms then completes the cycle.
        idleFor(ShieldService.CYCLE_INTERVAL - 1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(overlay());
        idleFor(1000);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the ad screen and closes it with the button. */
    private void adsScreen(int button) {
        Intent i = nextCycle();
        assertEquals(AdsActivity.class.getName(), i.getComponent().getClassName());
        // The ad screen is started from a service rather than an activity, which requires
        // Android's FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<AdsActivity> a = Robolectric.buildActivity(AdsActivity.class, i).setup();
        a.get().findViewById(button).performClick();
        a.pause().stop().destroy();
        idle();
    }

    private AdsOverlay overlay() {
        // The overlay is a view added to the window manager, not a started activity, so it is
        // found among the shadow window manager's views.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof AdsOverlay) {
                return (AdsOverlay) v;
            }
        }
        return null;
    }

    /** Shows the overlay after a cycle and closes it with the button. */
    private void overlay(int button) {
        // In eco mode a cycle starts no activity; the overlay appears in its place.
        assertNull(nextCycle());
        overlay().findViewById(button).performClick();
        idle();
        assertNull(overlay());
    }

    @Test
    public void cycleShowsAdsScreenOrOverlay() {
        ServiceController<ShieldService> s = keeper();
        adsScreen(R.id.next);
        // The stop button ends the keeper, which the assertion sees as a stop request for
        // ShieldService.
        adsScreen(R.id.stop);
        assertEquals(ShieldService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The first service is destroyed so that only the second keeper's cycles run in the eco
        // half of the test.
        s.destroy();

        new PrefSystem(app).ecoShieldMode.put(true);
        keeper();
        overlay(R.id.next);
        overlay(R.id.stop);
        assertEquals(ShieldService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void excludedAppInFrontSkipsCycle() {
        keeper();
        app.getDaoSession().getExcludeAppsDao().insert(new ExcludeApps(null, "com.game"));
        // Code 103 is the one the exclude page sends on each switch, and is sent here after
        // writing the row directly.
        app.notifyObservers(103);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.game", "com.game.Main");
        // The front app is the top activity of the shadowed running task list.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        assertNull(nextCycle());
        // Once the front app is one that is not excluded, the next cycle shows the ad screen
        // again.
        task.topActivity = new ComponentName("com.other", "com.other.Main");
        assertEquals(AdsActivity.class.getName(), nextCycle().getComponent().getClassName());
    }
}
