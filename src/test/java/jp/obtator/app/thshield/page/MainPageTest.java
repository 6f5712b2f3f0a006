/*
 * Checks the shield switch on the main page. A click starts ControlActivity with a start or stop
 * action, and control creates that activity and returns the first service it started. The start
 * path switches brightness to manual at 1, locks the eco switch, finishes the page and starts the
 * keeper along with LaunchIntentService. With ShieldService reported as running, a fresh page
 * shows both switches on, and the stop path stops the keeper and brings back the brightness value
 * and mode set at the start.
 */
package jp.obtator.app.thshield.page;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.ControlActivity;
import jp.obtator.app.thshield.LaunchIntentService;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.ShieldService;
import jp.obtator.app.thshield.pref.PrefSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPageTest extends AppTest {

    private MainActivity main() {
        // Each call builds a fresh activity, so the switches reflect the running services as they
        // are at that moment.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return a;
    }

    /** The ControlActivity that a click on the shield switch starts, run with its intent. */
    private Intent control(MainActivity a, String action) {
        a.findViewById(R.id.switch_shield).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("jp.obtator.app.thshield.action_" + action, i.getAction());
        // Creating ControlActivity is enough for it to start its service, which the next line
        // reads.
        Robolectric.buildActivity(ControlActivity.class, i).create();
        // Returns the first service that was started; the caller reads the LaunchIntentService
        // start as the next one.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void shieldSwitchStartsAndStopRestoresBrightness() throws Exception {
        ContentResolver cr = app.getContentResolver();
        // Brightness 200 in automatic mode (1) is set first, so the restore after stopping can be
        // seen.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        MainActivity a = main();
        ToggleButton eco = (ToggleButton) a.findViewById(R.id.switch_eco);
        eco.performClick();
        assertTrue(new PrefSystem(app).ecoShieldMode.get());

        Intent start = control(a, "start");
        assertTrue(a.isFinishing());
        assertFalse(eco.isEnabled());
        // Starting the shield sets the mode to manual (0) and the brightness to 1.
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("jp.obtator.app.bbshield.action_start_keeper", start.getAction());
        assertEquals(LaunchIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is run with the start intent that ControlActivity actually sent.
        ServiceController<ShieldService> s = Robolectric.buildService(ShieldService.class, start)
                .create().startCommand(0, 1);

        // Running: the switches show it and eco is locked; switching off stops the keeper.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ShieldService.class);
        // The page decides whether the shield is on from the list of running services, which the
        // shadow now reports as including ShieldService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        a = main();
        eco = (ToggleButton) a.findViewById(R.id.switch_eco);
        assertTrue(((ToggleButton) a.findViewById(R.id.switch_shield)).isChecked());
        assertTrue(eco.isChecked());
        assertFalse(eco.isEnabled());
        Intent stop = control(a, "stop");
        assertEquals("jp.obtator.app.bbshield.action_stop_keeper", stop.getAction());
        // The stop intent goes to the same service instance, with start id 2.
        s.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
        s.destroy();
        // Brightness is checked only after destroy, so the restore may happen at either of the two
        // stop steps.
        assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
