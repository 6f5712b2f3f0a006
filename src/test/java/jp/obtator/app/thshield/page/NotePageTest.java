/*
 * Robolectric tests for the note page: each test starts the launcher activity, moves to NotePage
 * and waits until the note view has text, then checks that text. One test gives "/v2/n" an HTML
 * answer and checks the link text, its URL span and link movement. The other gives no canned
 * answer and expects the page's can-not-fetch string.
 */
package jp.obtator.app.thshield.page;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.lib.util.V;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotePageTest extends AppTest {

    private TextView open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        a.move(NotePage.class);
        idle();
        TextView note = V.find(a, R.id.note_content);
        // The text comes after the page's fetch, so this polls until the view has any text, which
        // covers both the fetched note and the fallback message.
        idleUntil(() -> note.length() > 0);
        return note;
    }

    @Test
    public void showsNoticeWithLink() {
        api.answer("/v2/n", "{\"status\":true,\"note_update\":20261217,\"note\":\"<a href=\\\"https://example.com\\\">Hi</a>\"}");
        TextView note = open();
        assertEquals("Hi", note.getText().toString());
        // Range 0 to 2 spans the two characters of "Hi", so the anchor's URLSpan must cover the
        // shown text.
        URLSpan[] links = ((Spanned) note.getText()).getSpans(0, 2, URLSpan.class);
        assertEquals("https://example.com", links[0].getURL());
        assertTrue(note.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void showsFallbackWhenRefused() {
        assertEquals(app.getString(R.string.page_note_can_not_fetch), open().getText().toString());
    }
}
