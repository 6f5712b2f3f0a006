/*
 * Checks the exclude page, which lists launcher apps with a switch each and stores the chosen
 * packages in the ExcludeApps table. launcherApp registers a fake launcher activity with a label
 * in the shadow package manager. openPage moves to the page and waits until its list has rows.
 * stored reads the package names back from the table. The first test covers sorting, toggling,
 * storage per package and notifications with code 103. The second taps a row while a reload of the
 * list is held up in the background queue.
 */
package jp.obtator.app.thshield.page;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.db.ExcludeApps;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExcludePageTest extends AppTest {

    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    private MainActivity activity;

    private void launcherApp(String pkg, String cls, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName(pkg, cls);
        // The nonLocalizedLabel becomes the name shown in the row.
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without a MAIN/LAUNCHER filter, the activity would not be found by the page's launcher
        // query.
        pm.addIntentFilterForActivity(cn, filter);
    }

    private RecyclerView openPage() {
        // openPage always passes through MainPage, so the exclude page is newly moved to even when
        // it was already showing.
        activity.move(MainPage.class);
        idle();
        activity.move(ExcludePage.class);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_apps);
        // The rows are filled asynchronously, so the test waits until the list has at least one
        // child.
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private View row(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private List<String> stored() {
        List<String> pkgs = new ArrayList<>();
        for (ExcludeApps ea : app.getDaoSession().getExcludeAppsDao().loadAll()) {
            pkgs.add(ea.getPkg());
        }
        return pkgs;
    }

    @Test
    public void switchesStoreExcludedApps() {
        // The apps are registered out of label order, to show that the rows are sorted by label.
        // The app's own launcher entry, TH Shield, also appears in the list.
        launcherApp("com.b", "com.b.Two", "Bravo 2");
        launcherApp("com.a", "com.a.Main", "Alpha");
        launcherApp("com.b", "com.b.One", "Bravo");
        List<Integer> codes = new ArrayList<>();
        // Records every notification that carries code 103, one for each switch change.
        app.addObserver(new Observer(103) {
            @Override
            public void notify(int code, Bundle data) {
                codes.add(code);
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        RecyclerView list = openPage();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.app_name)).getText().toString());
        }
        assertEquals("[Alpha, Bravo, Bravo 2, TH Shield]", names.toString());

        row(list, 0).performClick();
        row(list, 1).performClick();
        row(list, 2).performClick();
        // Bravo and Bravo 2 share com.b, so switching both on stores com.b only once.
        assertEquals("[com.a, com.b]", stored().toString());
        row(list, 2).performClick();
        idle();
        // Switching Bravo 2 off removes com.b as a whole, because storage is per package and not
        // per row.
        assertEquals("[com.a]", stored().toString());
        // There are four clicks and four notifications, so each switch change sends exactly one.
        assertEquals(4, codes.size());

        list = openPage();
        // After reopening, Bravo shows off, because its package com.b was removed by the Bravo 2
        // click.
        assertTrue(((Switch) row(list, 0).findViewById(R.id.exclude)).isChecked());
        assertFalse(((Switch) row(list, 1).findViewById(R.id.exclude)).isChecked());
    }

    @Test
    public void rowTappedWhileTheListReloads() {
        launcherApp("com.a", "com.a.Main", "Alpha");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = c.get();
        RecyclerView list = openPage();
        // The reload on resume waits behind a held background task while the row is tapped.
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the background queue until the latch is counted down, so the reload
        // queued on resume has to wait behind it.
        Background.execute(new Background.Task() {
            @Override
            public void execute() {
                try {
                    // The 10 second limit keeps the test from hanging if countDown is never
                    // reached.
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        c.pause().resume();
        // The tap lands on rows from before the reload, while the reload itself is still held.
        row(list, 0).performClick();
        hold.countDown();
        drain();
        // The tap survives the held reload: it is stored, and the reloaded row shows its switch
        // on.
        assertEquals("[com.a]", stored().toString());
        assertTrue(((Switch) row(list, 0).findViewById(R.id.exclude)).isChecked());
    }
}
