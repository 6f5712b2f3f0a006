/*
 * Registers the device for GCM and reports the registration id to the server, caching the id and
 * version code in prefLib so that later calls skip both steps. The work runs in a Background.Task
 * whose Bundle carries the sender number in and the result out to the OnFinishListener.
 */
package jp.obtator.lib.sys.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.net.Http;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.S;

import org.json.JSONObject;

public class Gcm {
    private BaseApplication app;

    public Gcm(Context _context){
        app = S.cast(_context.getApplicationContext());
    }

    public void regist(String _number, final OnFinishListener _listener){
        // Without an initialized licence and a non-empty serial key, the call returns at once and
        // the listener is never invoked.
        if(app.license.isInitialized() && app.license.getSerialKey().length() != 0){
            Bundle data = new Bundle();
            data.putString("number", _number);

            Background.execute(new Background.Task(data){
                @Override
                public void execute() {
                    int currentVersion = S.getVersionCode(app);
                    // Reuses the stored id only if it was saved under this version code and the
                    // server's licence says gcm is registered; this branch puts "register" but no
                    // "version" in the bundle.
                    if(app.prefLib.gcmAppVersion.get().intValue() == currentVersion && app.license.isGcmRegisted()){
                        getTaskData().putString("register", app.prefLib.gcmRegisterId.get());
                    }
                    else {
                        try {
                            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(app.getApplicationContext());
                            String id = gcm.register(getTaskData().getString("number"));
                            Http http = Http.newInstance(app, "https://api.example/v2/gcm/regist");
                            http.paramPost("app_id", "" + app.getAppId());
                            http.paramPost("app_version", "" + currentVersion);
                            http.paramPost("serial_key", app.license.getSerialKey());
                            http.paramPost("register_id", id);
                            JSONObject json = http.getJson(2);
                            // Only a server-confirmed id is stored; a refusal clears the cached
                            // version and id so the next call registers again.
                            if (json.has("status") && json.getBoolean("status")) {
                                app.prefLib.gcmAppVersion.put(currentVersion);
                                app.prefLib.gcmRegisterId.put(id);

                                getTaskData().putString("register", id);
                                getTaskData().putInt("version", currentVersion);
                            } else {
                                app.prefLib.gcmAppVersion.put(0);
                                app.prefLib.gcmRegisterId.put("");

                                getTaskData().putString("register", "");
                                getTaskData().putInt("version", 0);
                            }
                        }
                        catch (Exception ex){
                            // Covers registration failures and a null response from getJson. The
                            // listener gets an empty id and version 0, but prefLib is left
                            // unchanged.
                            ex.printStackTrace();
                            getTaskData().putString("register", "");
                            getTaskData().putInt("version", 0);
                        }
                    }
                }

                @Override
                public void callback() {
                    if(_listener != null){
                        _listener.onFinish(getTaskData());
                    }
                }
            });
        }
    }
}
