/*
 * Checks the invite page: its condition list, the icon colours, copying the invite code, and
 * posting a friend's code. openPage runs before each test. It answers /v2/invite/code/get from the
 * CODE template, launches MainActivity, moves to InvitePage and waits until the condition rows
 * appear. The post test changes the answers between clicks and reads back the forms posted, the
 * toast, and the state of the field and button.
 */
package jp.obtator.app.thshield.page;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.lib.sys.api.Invite;
import jp.obtator.lib.util.V;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InvitePageTest extends AppTest {
    /**
     * The first %s fills invited and the second fills the condition array. Only the
     * thshield-remote type is listed as achieved.
     */
    private static final String CODE = "{\"status\":true,\"code\":\"ABCD1234\",\"invited\":%s,\"reward\":{\"condition\":[%s],\"achieve\":[\"thshield-remote\"]}}";
    /**
     * There are two conditions: the first has a type found in achieve, the second does not.
     */
    private static final String CONDITIONS = "{\"subject\":\"1\",\"type\":\"thshield-remote\",\"type_desc\":\"R\"},"
            + "{\"subject\":\"5\",\"type\":\"other\",\"type_desc\":\"O\"}";
    private MainActivity a;
    private ViewGroup list;

    @Before
    public void openPage() {
        api.answer("/v2/invite/code/get", String.format(CODE, false, CONDITIONS));
        a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        a.move(InvitePage.class);
        idle();
        list = V.find(a, R.id.condition_list);
        idleUntil(() -> list.getChildCount() > 0);
    }

    @Test
    public void showsConditionsAndCopiesCode() {
        assertEquals(View.VISIBLE, V.find(a, R.id.present_layout).getVisibility());
        assertEquals(2, list.getChildCount());
        // Yellow is expected for row 0, whose type thshield-remote is achieved; light grey for row
        // 1, type other, which is not.
        int[] colors = {R.color.yellow, R.color.lightgrey};
        for (int i = 0; i < 2; i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.icon);
            assertEquals(new PorterDuffColorFilter(a.getColor(colors[i]), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        }
        V.find(a, R.id.copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text holds the code right after a colon and before a line break.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(":ABCD1234\n"));

        // An answer without the reward still reaches the listener, as a failure.
        api.answer("/v2/invite/code/get", "{\"status\":true,\"code\":\"X\"}");
        Boolean[] status = new Boolean[1];
        // fetchCode is called directly, and status[0] stays null until the listener runs, which is
        // what the wait below checks.
        new Invite(app).fetchCode((s, data) -> status[0] = s);
        idleUntil(() -> status[0] != null);
        assertFalse(status[0]);
    }

    @Test
    public void postsFriendCode() {
        EditText field = V.find(a, R.id.friend_code);
        View post = V.find(a, R.id.post);
        // An empty field sends nothing, so the first form posted is the refused code's.
        post.performClick();
        // This answer is set only after the empty click; the single form counted below proves that
        // the empty click posted nothing.
        api.answer("/v2/invite/code/add", "{\"status\":false,\"error\":1}");
        field.setText("WRONG");
        post.performClick();
        assertEquals("WRONG", request("/v2/invite/code/add").get("friend_code"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused post with error 1 shows the error_post toast.
        assertEquals(a.getString(R.string.page_invite_toast_invite_error_post), ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.requests("/v2/invite/code/add").size());

        api.answer("/v2/invite/code/add", "{\"status\":true}");
        // After a successful post, the refreshed answer reports invited as true with no
        // conditions, which hides present_layout.
        api.answer("/v2/invite/code/get", String.format(CODE, true, ""));
        field.setText("FRIEND");
        post.performClick();
        // The field being disabled marks that the post's answer has been handled, and only then
        // are the other states checked.
        idleUntil(() -> !field.isEnabled());
        assertFalse(post.isEnabled());
        assertEquals(a.getString(R.string.posted), field.getHint().toString());
        assertEquals(View.GONE, V.find(a, R.id.present_layout).getVisibility());
    }
}
