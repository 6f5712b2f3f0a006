/*
 * Shows a note fetched through the Note API, rendered as HTML with clickable links. The fetch
 * starts once the activity is created, and its listener fills the text view, or shows a fallback
 * string when no text comes back.
 */
package jp.obtator.app.thshield.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.obtator.app.thshield.MyApplication;
import jp.obtator.app.thshield.R;
import jp.obtator.lib.sys.api.Note;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

/**
 * Site Note Page
 * <p/>
 */
public class NotePage extends Fragment {

    private MyApplication app;
    private TextView noteContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the listener can resolve the fallback string without depending on the fragment's
        // activity.
        app = S.cast(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_note, container, false);

        noteContent = V.find(root, R.id.note_content);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //for link text
        noteContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Built from the application context, so the fetch doesn't hold the activity itself.
        Note apiNote = new Note(getActivity().getApplicationContext());
        // Of the two values passed to the listener, nowVersion is ignored; only the note text is
        // shown.
        apiNote.fetch(new Note.OnFinishListener() {
            @Override
            public void onFinish(int nowVersion, String note) {
                // A failed fetch gives a null note; it and an empty note show the fallback message,
                // any other text is rendered as HTML.
                noteContent.setText((note != null && note.length() > 0) ? Html.fromHtml(note) : V.string(app, R.string.page_note_can_not_fetch));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
