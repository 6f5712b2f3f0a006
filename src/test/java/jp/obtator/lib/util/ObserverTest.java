/*
 * Tests the app's observers. An observer built with message ids gets only those messages, and one
 * built with none gets every message. Notices sent from a background task arrive on the main
 * looper in the order the observers were added. After removal an observer gets nothing.
 */
package jp.obtator.lib.util;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obtator.app.thshield.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ObserverTest extends AppTest {

    @Test
    public void notifiesMatchingObserversOnMainThread() {
        List<String> got = new ArrayList<>();
        // Filtered to 101 and 103, so 102 reaches only the unfiltered observer.
        Observer filtered = new Observer(101, 103) {
            @Override
            public void notify(int message, Bundle data) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper() && data != null);
                got.add("f" + message);
            }
        };
        Observer all = new Observer() {
            @Override
            public void notify(int message, Bundle data) {
                got.add("a" + message);
            }
        };
        app.addObserver(filtered);
        app.addObserver(all);
        Background.execute(new Background.Task() {
            @Override
            public void execute() {
                app.notifyObservers(101);
                app.notifyObservers(102);
            }
        });
        idleUntil(() -> got.size() == 3);
        // filtered was added first, so it hears 101 before all does.
        assertEquals(Arrays.asList("f101", "a101", "a102"), got);
        app.removeObserver(all);
        app.notifyObservers(103);
        // Even from the main thread the notice is posted, not delivered in the call, so nothing
        // arrives before idle.
        assertEquals(3, got.size());
        idle();
        assertEquals(Arrays.asList("f101", "a101", "a102", "f103"), got);
    }
}
