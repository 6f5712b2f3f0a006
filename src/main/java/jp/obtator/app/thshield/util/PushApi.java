/*
 * Calls a web service's remote-client and mail endpoints. Each call posts form parameters through
 * Http and reports back through a listener. Every method schedules one Background.Task: its
 * execute step builds the request, adds the license serial key as "host" or "client", and parses
 * the JSON reply. Its callback step then hands the outcome to the listener. The two steps share
 * state only through fields of the anonymous task, and these start at a failure value (false or an
 * empty collection), so any error leaves that value in place. Each call builds a new Http and
 * makes a fresh request.
 */
package jp.obtator.app.thshield.util;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.obtator.app.thshield.MyApplication;
import jp.obtator.lib.net.Http;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.S;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushApi {
    /**
     * Application instance taken from the given context; it supplies the Http constructor argument
     * and the license whose serial key goes with every request.
     */
    protected MyApplication app;

    public PushApi(Context context) {
        app = S.cast(context.getApplicationContext());
    }

    /**
     * Posts the given client value together with the license serial key as "host". The listener
     * receives true only when the reply carries a true "status".
     */
    public void registRemoteClient (final String client, final OnApiListener listener) {
        Background.execute(new Background.Task() {
            // Starts false, so a missing or false status, a bad reply or any exception is reported
            // as failure.
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/regist");
                http.paramPost("host", app.license.getSerialKey());
                http.paramPost("client", client);
                // A null reply makes result.has throw, which the catch absorbs, so the outcome
                // stays false.
                JSONObject result = http.getJson(2);
                try {
                    // The has check covers an absent key, and getBoolean throws when status is
                    // neither a boolean nor a "true"/"false" string, which also ends as failure.
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    // Runs after execute. With a null listener the request is still sent, but its
                    // outcome is dropped.
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Fetches the clients linked to the license serial key and delivers them as a map from id to
     * name; on any failure the listener gets an empty map.
     */
    public void getRemoteClient (final OnApiResultListener listener) {
        Background.execute(new Background.Task() {
            private SparseArray<String> list = new SparseArray<String>();
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/get");
                http.paramPost("host", app.license.getSerialKey());
                JSONObject result = http.getJson(2);
                try {
                    // The list is read only when status is true and a "list" key exists; otherwise
                    // the map stays empty.
                    if (result.has("status") && result.getBoolean("status") && result.has("list")) {
                        JSONArray jsonArray = result.getJSONArray("list");
                        JSONObject node;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            node = jsonArray.getJSONObject(i);
                            // Each element must hold an int "id" and a string "name". An id
                            // repeated in the reply keeps the last name, e.g.
                            // [{id:3,name:"a"},{id:3,name:"b"}] yields {3:"b"}. An element missing
                            // a field throws and ends the loop, keeping only the earlier entries.
                            list.put(node.getInt("id"), node.getString("name"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    // Delivers whatever the map holds at this point, so an empty map stands both
                    // for no clients and for a failed request.
                    listener.onComplete(list);
                }
            }
        });
    }

    /**
     * Sends an action and a message to the client with the given id, using the same status rule
     * for success.
     */
    public void sendRemoteClient (final int id, final String action, final String message, final OnApiListener listener) {
        Background.execute(new Background.Task() {
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/send");
                // The id is posted as decimal text, e.g. 42 becomes "42".
                http.paramPost("id",""+id);
                http.paramPost("action",action);
                http.paramPost("message",message);
                http.paramPost("host", app.license.getSerialKey());
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Same request shape as sendRemoteClient, posted to the reply endpoint instead.
     */
    public void replyRemoteClient (final int id, final String action, final String message, final OnApiListener listener) {
        Background.execute(new Background.Task() {
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/reply");
                http.paramPost("id",""+id);
                http.paramPost("action",action);
                http.paramPost("message",message);
                http.paramPost("host", app.license.getSerialKey());
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Fetches the e-mail addresses registered for the license as strings in reply order; the list
     * is empty on failure.
     */
    public void getRemoteMailList (final OnApiResultListListener listener) {
        Background.execute(new Background.Task() {
            private List<String> list = new ArrayList<String>();
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/mail/list");
                // The mail endpoints send the serial key under "client", whereas the client
                // endpoints above send it as "host".
                http.paramPost("client", app.license.getSerialKey());
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status") && result.has("list")) {
                        JSONArray jsonArray = result.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An exception partway through keeps the addresses already added, so
                            // the delivered list can be partial.
                            list.add(jsonArray.getString(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(list);
                }
            }
        });
    }

    /**
     * Registers an e-mail address for the license; success follows the same status rule.
     */
    public void registRemoteEmail (final String email, final OnApiListener listener) {
        Background.execute(new Background.Task() {
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/mail/add2");
                http.paramPost("client", app.license.getSerialKey());
                http.paramPost("mail", email);
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Removes the client with the given id from the license; the id is posted as decimal text.
     */
    public void releaseRemoteClient (final int id, final OnApiListener listener) {
        Background.execute(new Background.Task() {
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/release");
                http.paramPost("id",""+id);
                http.paramPost("host", app.license.getSerialKey());
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Deletes a registered e-mail address for the license.
     */
    public void releaseRemoteEmail (final String email, final OnApiListener listener) {
        Background.execute(new Background.Task() {
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/remote/mail/delete");
                // String concatenation turns a null email into the text "null" rather than leaving
                // the parameter out.
                http.paramPost("mail",""+email);
                http.paramPost("client", app.license.getSerialKey());
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Overload that replies with an empty message.
     */
    public void replyRemoteMail (final String cmd, final String mail, final OnApiListener listener) {
        replyRemoteMail(cmd, mail, listener, "");
    }

    /**
     * Posts a command reply for the given address together with a message; it reports true only on
     * a true status.
     */
    public void replyRemoteMail (final String cmd, final String mail, final OnApiListener listener, final String message) {
        Background.execute(new Background.Task() {
            private boolean success = false;
            @Override
            public void execute() {
                Http http = new Http(app);
                http.uri("https://api.vendor.example/app/thshield/cli/mail-cmd-reply");
                http.paramPost("cmd", cmd);
                http.paramPost("client", app.license.getSerialKey());
                http.paramPost("email", mail);
                http.paramPost("message", message);
                JSONObject result = http.getJson(2);
                try {
                    if (result.has("status") && result.getBoolean("status")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callback() {
                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * Callback types: a plain success flag, an id-to-name map from getRemoteClient, and an address
     * list from getRemoteMailList.
     */
    public static interface OnApiListener {
        public void onComplete (boolean result);
    }
    public static interface OnApiResultListener {
        public void onComplete (SparseArray<String> list);
    }
    public static interface OnApiResultListListener {
        public void onComplete (List<String> list);
    }
}
