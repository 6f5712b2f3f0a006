/*
 * Checks MainActivity's page switching and its handling of the allow-mail intent. page lets queued
 * work run and then returns the fragment currently in the container. The first test moves between
 * pages through the drawer, the back key and a turned-off back stack. It then relaunches the
 * activity to check that the last page chosen, stored in PrefSystem.lastView, opens again. The
 * second test launches with the allow_mail action, accepts the dialog and checks the address that
 * was posted.
 */
package jp.obtator.app.thshield;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.obtator.app.thshield.page.ExcludePage;
import jp.obtator.app.thshield.page.MainPage;
import jp.obtator.app.thshield.pref.PrefSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private Object page(MainActivity a) {
        // Fragment changes are applied asynchronously, so the queue is run first; otherwise the
        // container could still hold the old page.
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void slideMenuMovesAndNextStartOpensLastPage() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup();
        MainActivity a = c.get();
        assertTrue(page(a) instanceof MainPage);

        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        RecyclerView menu = (RecyclerView) a.findViewById(R.id.slide_menu);
        // Position 1 of the slide menu is the exclude page, and choosing it stores 101 as the last
        // view.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(page(a) instanceof ExcludePage);
        assertEquals(a.getString(R.string.menu_exclude), a.getSupportActionBar().getTitle());
        assertEquals(101, (int) new PrefSystem(app).lastView.get());

        // Back from the second page returns to the first, with its title.
        a.onBackPressed();
        assertTrue(page(a) instanceof MainPage);
        assertEquals(a.getString(R.string.menu_main), a.getSupportActionBar().getTitle());

        // Turning the back stack off pops it and stops listening to it.
        a.isBackStack(false);
        // With the back stack off, moving replaces the page without adding a back stack entry, so
        // the entry count stays 0.
        a.move(ExcludePage.class);
        assertTrue(page(a) instanceof ExcludePage);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        // The first activity is fully destroyed, so the relaunch starts fresh and has only the
        // stored lastView to go on.
        c.pause().stop().destroy();

        // The next start opens the page last selected.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        assertTrue(page(b) instanceof ExcludePage);
    }

    @Test
    public void allowMailAsksThenRegistersTheAddress() {
        // The answer is set before launching, because the confirmation dialog can post the address
        // as soon as its button is clicked.
        api.answer("/app/thshield/remote/mail/add2", "{\"status\":true}");
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("jp.obtator.app.thshield.action_allow_mail")
                        .putExtra("mail", "a@example.com")).setup();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("a@example.com", request("/app/thshield/remote/mail/add2").get("mail"));
    }
}
