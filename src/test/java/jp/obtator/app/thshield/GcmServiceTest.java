/*
 * Checks how the push service answers remote commands. A push arrives as a RECEIVE broadcast
 * carrying action, pair, message and mail extras. push sends that broadcast, builds the service
 * from the start it causes, runs the service, and waits until it stops itself. buy marks the
 * remote product as purchased and waits until billing reports it. Each test first pushes before
 * buying, then buys and checks the forms posted back, the activity intents started and the toasts
 * shown.
 */
package jp.obtator.app.thshield;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jp.obtator.lib.billing.util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GcmServiceTest extends AppTest {
    private static final String REPLY = "/app/thshield/remote/reply";

    /**
     * Marks "thshield_remote" as purchased through the test hook and restarts billing. It then
     * waits until key 1 reads as purchased, because commands pushed after this are expected to be
     * acted on.
     */
    private void buy() {
        IabHelper.setPurchasedForTest("thshield_remote", true);
        app.billing.startup();
        idleUntil(() -> app.billing.isPurchasedByKey(1));
    }

    /** Delivers a push as Android would and waits until GcmService has handled it. */
    private void push(String action, String message, String mail) {
        // The pair extra is always "5", which is why every pair reply asserts that id.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("action", action).putExtra("pair", "5").putExtra("message", message)
                .putExtra("mail", mail), null);
        idle();
        // Robolectric only records the start that the receiver asked for, so the service is built
        // from that recorded intent and run by hand.
        GcmService s = Robolectric.buildService(GcmService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Stopping itself is the service's signal that it has handled the push, so the assertions
        // that follow read a finished result.
        idleUntil(() -> shadowOf(s).isStoppedBySelf());
    }

    private String started() {
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void pairCommandsReply() {
        // Sent before buying; the count of three replies checked further down shows that this push
        // posted no reply.
        push("check", "{\"name\":\"X\"}", null);
        buy();
        push("check", "{\"name\":\"A\"}", null);
        Map<String, String> r = request(REPLY);
        assertEquals("5", r.get("id"));
        assertEquals("check-reply", r.get("action"));
        // The service adds is_run to the name it received; the value is false because no shield
        // runs here.
        assertEquals("{\"name\":\"A\",\"is_run\":false}", r.get("message"));

        push("start", "{\"name\":\"A\"}", null);
        assertEquals("jp.obtator.app.thshield.action_start", started());
        push("stop", "{\"name\":\"A\"}", null);
        assertEquals("jp.obtator.app.thshield.action_stop", started());
        // The three replies are the check, start and stop replies, in that order, so the loop
        // begins at index 1.
        idleUntil(() -> api.requests(REPLY).size() == 3);
        for (int i = 1; i < 3; i++) {
            r = api.requests(REPLY).get(i);
            assertEquals(i == 1 ? "start-reply" : "stop-reply", r.get("action"));
            assertEquals("{\"name\":\"A\",\"success\":true}", r.get("message"));
        }

        // Replies arriving from the paired side are not answered; they are only reported to the
        // user as toasts.
        push("check-reply", "{\"name\":\"A\",\"is_run\":true}", null);
        idleUntil(() -> "The shield of A is running.".equals(ShadowToast.getTextOfLatestToast()));
        push("stop-reply", "{\"name\":\"A\",\"success\":true}", null);
        idleUntil(() -> "The shield of A has stopped.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mailCommandsReply() {
        // Before buying, allow-mail starts no activity.
        push("allow-mail", null, "m@x.jp");
        assertNull(shadowOf(app).getNextStartedActivity());
        buy();
        push("check-mail", null, "m@x.jp");
        Map<String, String> r = request("/app/thshield/cli/mail-cmd-reply");
        assertEquals("check", r.get("cmd"));
        assertEquals("m@x.jp", r.get("email"));
        assertEquals("{\"is_run\":false}", r.get("message"));

        push("start-mail", null, "m@x.jp");
        assertEquals("jp.obtator.app.thshield.action_start", started());
        // The two replies are the check reply and the start reply; index 1 is the start reply.
        idleUntil(() -> api.requests("/app/thshield/cli/mail-cmd-reply").size() == 2);
        r = api.requests("/app/thshield/cli/mail-cmd-reply").get(1);
        assertEquals("start", r.get("cmd"));
        assertEquals("{\"success\":true}", r.get("message"));

        // Once bought, the same push starts the allow_mail intent, with the address passed along
        // as the mail extra.
        push("allow-mail", null, "m@x.jp");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.obtator.app.thshield.action_allow_mail", i.getAction());
        assertEquals("m@x.jp", i.getStringExtra("mail"));
    }
}
