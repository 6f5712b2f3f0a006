package jp.obtator.app.thshield.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import jp.obtator.app.thshield.AppTest;
import jp.obtator.app.thshield.MainActivity;
import jp.obtator.app.thshield.QrActivity;
import jp.obtator.app.thshield.R;
import jp.obtator.lib.billing.util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemotePageTest extends AppTest {
    private static final String GET = "/app/thshield/remote/get";
    private static final String SEND = "/app/thshield/remote/send";
    /**
     * One pair, id 7 named "B"; a page that loads this list shows one row.
     */
    private static final String LIST = "{\"status\":true,\"list\":[{\"id\":7,\"name\":\"B\"}]}";

    /**
     * Kept so that purchasePrompt can pause, stop and restart the activity around a result.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    /** Starts the app and opens the remote page from the slide menu; it lists n pairs. */
    private void open(boolean bought, int n) {
        if (bought) {
            // The SKU is marked before startup so that the inventory query sees it, and the
            // activity is built only once key 1 reports bought.
            IabHelper.setPurchasedForTest("thshield_remote", true);
            app.billing.startup();
            idleUntil(() -> app.billing.isPurchasedByKey(1));
        }
        c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        a = c.get();
        menu(n);
    }

    private void menu(int n) {
        idle();
        ((RecyclerView) a.findViewById(R.id.slide_menu)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        listed(n);
    }

    /** Waits until the list shows n pairs, or the empty view for none. */
    private void listed(int n) {
        // With n = 0 this waits for the empty view, otherwise for the list, and it also needs the
        // adapter to hold exactly n items.
        idleUntil(() -> count() == n && view(n == 0 ? R.id.empty_view : R.id.list).getVisibility() == View.VISIBLE);
    }

    private int count() {
        return ((RecyclerView) view(R.id.list)).getAdapter().getItemCount();
    }

    /** The view with this id in the list's first row. */
    private View row(int id) {
        // The first row must be laid out, since findViewHolderForAdapterPosition gives null for a
        // row with no view.
        return ((RecyclerView) view(R.id.list)).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private Fragment page() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /**
     * Idles first so that a dialog shown by the last click is added. It returns the first added
     * DialogFragment's dialog and fails with "no dialog" when there is none, so a bare call also
     * asserts that a dialog is on screen.
     */
    private AlertDialog dialog() {
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Answers the dialog on screen with the given button. */
    private void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Clicks a button in the first row, then answers the dialog that the click opens.
     */
    private void row(int button, int answer) {
        row(button).performClick();
        answer(answer);
    }

    @Test
    public void purchasePrompt() {
        // Unpaid, the page prompts at once. No returns to MainPage, and opening the page again
        // prompts again.
        open(false, 0);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(page() instanceof MainPage);
        menu(0);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes starts the purchase screen; it comes back unpaid and the prompt asks again.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("thshield_remote", started.intent.getStringExtra("sku"));
        c.pause().stop();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        c.restart().start().resume();
        assertTrue(page() instanceof RemotePage);
        dialog();
        assertFalse(app.billing.isPurchasedByKey(1));
    }

    @Test
    public void pairsByQrScan() throws Exception {
        open(true, 0);
        // Answered before pairing, so the reload that follows registration shows pair "B".
        api.answer(GET, LIST);
        view(R.id.fab_link).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, started.intent).setup().get();
        BitMatrix m = new QRCodeWriter().encode("SO-01(X)|key", BarcodeFormat.QR_CODE, 400, 400);
        // An NV21 frame of 640x480 has a 640*480-byte luma plane plus half that again for chroma,
        // 460800 bytes in all. Filled with 255 it starts white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Dark modules become 0 in the top-left 400x400 of the luma plane with a row
                // stride of 640, e.g. x=10, y=2 lands at 2*640+10 = 1290.
                nv21[y * 640 + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes through the camera preview callback, and the scan's OK result is handed
        // back to MainActivity as the scan screen's answer.
        shadowOf((Camera) ReflectionHelpers.getField(qr, "camera")).invokePreviewCallback(nv21);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        shadowOf(a).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());

        // The registration sends the scanned text as "client" and this install's serial key as
        // "host".
        Map<String, String> r = request("/app/thshield/remote/regist");
        assertEquals("SO-01(X)|key", r.get("client"));
        assertEquals(app.license.getSerialKey(), r.get("host"));
        listed(1);
        assertEquals("B", ((TextView) row(R.id.name)).getText().toString());
    }

    @Test
    public void rowButtonsAskFirst() {
        // Answered before open, so the first load already lists the pair.
        api.answer(GET, LIST);
        open(true, 1);
        // Each row button asks first: no sends nothing, yes sends.
        row(R.id.status, AlertDialog.BUTTON_NEGATIVE);
        row(R.id.start, AlertDialog.BUTTON_NEGATIVE);
        row(R.id.stop, AlertDialog.BUTTON_NEGATIVE);
        row(R.id.release, AlertDialog.BUTTON_NEGATIVE);
        String[] actions = {"check", "start", "stop"};
        int[] buttons = {R.id.status, R.id.start, R.id.stop};
        // The i-th yes must add the i-th send, so sends counted 1, 2 and 3 also prove the earlier
        // No answers sent nothing. n is a copy because the lambda needs an effectively final
        // value.
        for (int i = 0; i < 3; i++) {
            row(buttons[i], AlertDialog.BUTTON_POSITIVE);
            int n = i + 1;
            idleUntil(() -> api.requests(SEND).size() == n);
            Map<String, String> r = api.requests(SEND).get(i);
            assertEquals("7", r.get("id"));
            assertEquals(actions[i], r.get("action"));
            assertEquals("{\"name\":\"B\"}", r.get("message"));
        }
        // Emptied before the release, so the reload after it shows the empty view.
        api.answer(GET, "{\"status\":true,\"list\":[]}");
        row(R.id.release, AlertDialog.BUTTON_POSITIVE);
        assertEquals("7", request("/app/thshield/remote/release").get("id"));
        listed(0);
        // The counts are unchanged by the release, so the release row's No sent nothing either.
        assertEquals(3, api.requests(SEND).size());
        assertEquals(1, api.requests("/app/thshield/remote/release").size());
    }

    /**
     * The add dialog's view is an EditText; the address is typed into it and then confirmed.
     */
    private void addMail() {
        view(R.id.add).performClick();
        AlertDialog d = dialog();
        ((EditText) shadowOf(d).getView()).setText("m@x.jp");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mailAddressesAdded() {
        // The first add has no canned answer, so the page shows the add-error toast and asks for
        // the list once.
        String add = "/app/thshield/remote/mail/add2", list = "/app/thshield/remote/mail/list";
        open(true, 0);
        view(R.id.fab_web).performClick();
        idleUntil(() -> page() instanceof RemoteEmailPage);
        addMail();
        Map<String, String> r = request(add);
        assertEquals("m@x.jp", r.get("mail"));
        assertEquals(app.license.getSerialKey(), r.get("client"));
        idleUntil(() -> a.getString(R.string.toast_remote_email_add_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, api.requests(list).size());

        // With both endpoints answered, the address is listed, and the toast count stays at 1, so
        // a successful add shows no toast.
        api.answer(add, "{\"status\":true}");
        api.answer(list, "{\"status\":true,\"list\":[\"m@x.jp\"]}");
        addMail();
        idleUntil(() -> count() == 1);
        assertEquals("m@x.jp", ((TextView) row(R.id.email)).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());

        api.answer("/app/thshield/remote/mail/delete", "{\"status\":true}");
        api.answer(list, "{\"status\":true,\"list\":[]}");
        // Here the row's release button sends the delete without a dialog, and the emptied list
        // then leaves no rows.
        row(R.id.release).performClick();
        assertEquals("m@x.jp", request("/app/thshield/remote/mail/delete").get("mail"));
        idleUntil(() -> count() == 0);
    }
}
