/*
 * Fetches the latest note text and its update value from the server, and records that value in
 * License through setNoteLatest before handing both to the listener.
 */
package jp.obtator.lib.sys.api;

import android.content.Context;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.net.Http;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

import org.json.JSONObject;

public class Note {
    private BaseApplication app;

    public Note(Context _context){
        app = S.cast(_context.getApplicationContext());
    }

    public void fetch(final OnFinishListener _listener){
        Background.execute(new Background.Task(){
            @Override
            public void execute() {
                Http http = Http.newInstance(app, "https://api.example/v2/n");
                http.paramPost("app_id", "" + app.getAppId());
                http.paramPost("lang", V.lang());
                JSONObject json = http.getJson(2);
                try {
                    // Keys are read only when status is true; a null json from getJson or a
                    // missing key falls into the catch and leaves the bundle empty.
                    if (json.has("status") && json.getBoolean("status")) {
                        int latest = json.getInt("note_update");
                        String note = json.getString("note");

                        getTaskData().putInt("latest", latest);
                        getTaskData().putString("note", note);

                        app.license.setNoteLatest(latest);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void callback() {
                if(_listener != null){
                    // Bundle defaults apply when nothing was stored, so a failed fetch reaches the
                    // listener as latest 0 and note null.
                    _listener.onFinish(
                            getTaskData().getInt("latest"),
                            getTaskData().getString("note")
                    );
                }
            }
        });
    }

    /**
     * Called from callback whether or not the fetch succeeded.
     */
    public interface OnFinishListener{
        void onFinish(int _latest, String _note);
    }
}
