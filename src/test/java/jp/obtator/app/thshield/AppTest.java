package jp.obtator.app.thshield;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import jp.obtator.lib.billing.util.IabHelper;
import jp.obtator.lib.util.Background;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric starts it (MyApplication), the responder cleared, and
 * the main looper run while background requests finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Responder api = Responder.INSTANCE;
    protected MyApplication app;
    /** The form of the licence check that the app's start posted. */
    protected Map<String, String> startCheck;

    /** Listening before Robolectric creates the first app, so its licence check reaches it. */
    @BeforeClass
    public static void startResponder() {
        assertNotNull(Responder.INSTANCE);
    }

    @Before
    public void setUpApp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app's own start-up requests (licence check) finish first.
        startCheck = request("/v2/c");
        api.reset();
    }

    @After
    public void tearDownStubs() {
        IabHelper.setPurchasedForTest("thshield_remote", false);
        drain();
    }

    /**
     * Background tasks run one at a time on AsyncTask's serial executor, which outlives the test: a
     * last empty task's callback means every request begun before it has had its answer.
     */
    protected static void drain() {
        AtomicBoolean done = new AtomicBoolean();
        Background.execute(new Background.Task() {
            @Override
            public void execute() {
            }

            @Override
            public void callback() {
                done.set(true);
            }
        });
        idleUntil(done::get);
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    protected static void idleUntil(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Runs a blocking call (one that waits for Volley) off the main thread, idling meanwhile. */
    protected static void inBackground(Runnable call) {
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            call.run();
            done.set(true);
        }).start();
        idleUntil(done::get);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the first form posted to path. */
    protected Map<String, String> request(String path) {
        idleUntil(() -> !api.requests(path).isEmpty());
        List<Map<String, String>> list = api.requests(path);
        return list.get(0);
    }
}
