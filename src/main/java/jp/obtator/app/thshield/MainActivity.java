/*
 * Builds the slide menu from three parallel arrays, PAGES, TITLES and ICONS, which must stay the
 * same length and in the same order, and shows one page at a time through onSelected. On a first
 * creation it reopens the page id read from PrefSystem.lastView; after a recreation it skips this.
 * When started with the allow-mail action, it also asks whether to register the mail address
 * carried in the intent. Purchase results are offered to the application's billing object first.
 */
package jp.obtator.app.thshield;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.obtator.app.thshield.page.ExcludePage;
import jp.obtator.app.thshield.page.InvitePage;
import jp.obtator.app.thshield.page.MainPage;
import jp.obtator.app.thshield.page.NotePage;
import jp.obtator.app.thshield.page.RemotePage;
import jp.obtator.app.thshield.pref.PrefSystem;
import jp.obtator.app.thshield.util.PushApi;
import jp.obtator.lib.BaseActivity;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;
import jp.obtator.lib.view.SlideMenuLayout;

/**
 * Hosts the pages, one at a time, chosen from the slide menu. A menu item's id is MENU_ID_MAIN plus
 * the page's index, so PrefSystem.lastView's default, 100, is MainPage.
 */
public class MainActivity extends BaseActivity implements SlideMenuLayout.OnMenuSelectedListener {

    /**
     * Menu ids start here, and id minus MENU_ID_MAIN indexes the arrays, so id 102 is PAGES[2],
     * RemotePage, titled R.string.menu_remote.
     */
    private static final int MENU_ID_MAIN = 100;
    /**
     * The only row type: every item is drawn with R.layout.slide_menu_item, which onCreate
     * registers for it.
     */
    private static final int MENU_TYPE_ITEM = 0;

    @SuppressWarnings("unchecked")
    private static final Class<? extends Fragment>[] PAGES = new Class[]{
            MainPage.class, ExcludePage.class, RemotePage.class, InvitePage.class, NotePage.class
    };
    /**
     * Index i here matches PAGES[i] and ICONS[i]. Adding a page means adding to all three arrays,
     * or the loop in onCreate throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLES = {
            R.string.menu_main, R.string.menu_exclude, R.string.menu_remote, R.string.menu_invite, R.string.menu_note
    };
    private static final int[] ICONS = {
            R.drawable.ic_menu_main, R.drawable.ic_menu_exclude, R.drawable.ic_menu_remote, R.drawable.ic_menu_invite, R.drawable.ic_menu_note
    };

    private MyApplication app;
    private PrefSystem prefSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = S.cast(getApplication());
        prefSystem = new PrefSystem(getApplicationContext());

        SlideMenuLayout menu = getSlideMenuLayout();
        menu.addMenuItemLayout(MENU_TYPE_ITEM, R.layout.slide_menu_item);
        for (int i = 0; i < PAGES.length; i++) {
            menu.addMenu(MENU_ID_MAIN + i, MENU_TYPE_ITEM, ICONS[i], TITLES[i]);
        }
        menu.setOnMenuSelectedListener(this);

        // Only on a first creation, so a recreated activity does not replace its page again.
        if (savedInstanceState == null) {
            // Position 0 is passed because onSelected does not use it.
            onSelected(prefSystem.lastView.get(), 0);
        }

        // The address to ask about comes from the "mail" extra of the same intent.
        if ("jp.obtator.app.thshield.action_allow_mail".equals(getIntent().getAction())) {
            askAllowMail(getIntent().getStringExtra("mail"));
        }
    }

    @Override
    public void onSelected(int id, int position) {
        // id must be between 100 and 104. Any other id, such as an out-of-range lastView value,
        // throws ArrayIndexOutOfBoundsException here, before the preference is written.
        getSupportActionBar().setTitle(TITLES[id - MENU_ID_MAIN]);
        // Stored so that the next first creation reopens this page.
        prefSystem.lastView.put(id);
        move(PAGES[id - MENU_ID_MAIN]);
    }

    public void moveHome() {
        // Goes through onSelected so that the title and lastView change along with the page.
        onSelected(MENU_ID_MAIN, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow that RemotePage starts comes back here.
        if (!app.billing.handleActivityResult(requestCode, resultCode, data)) {
            // Only results the billing helper does not claim go on to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A mail address asked to control the shield (an "allow-mail" push): on yes it is registered.
     */
    private void askAllowMail(final String mail) {
        // Nothing is sent until the user answers yes; no leaves the address unregistered.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_allow_mail_title)
                .setMessage(V.string(this, R.string.dialog_allow_mail_message, mail))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer arrives through the listener, and only a failure is shown, as
                        // R.string.toast_remote_email_add_error.
                        new PushApi(MainActivity.this).registRemoteEmail(mail, new PushApi.OnApiListener() {
                            @Override
                            public void onComplete(boolean result) {
                                if (!result) {
                                    V.msg(MainActivity.this, R.string.toast_remote_email_add_error);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
