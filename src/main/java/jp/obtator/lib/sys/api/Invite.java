/*
 * Talks to the invite endpoints: fetchCode gets this install's invite code and reward rules, and
 * addFriendCode submits another user's code. Both post app_id and the serial key through Http in a
 * Background.Task and report to a listener from callback. fetchCode stores the raw body and parses
 * it in callback, while addFriendCode parses in execute and passes only a flag and an error number
 * through the task Bundle.
 */
package jp.obtator.lib.sys.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.net.Http;
import jp.obtator.lib.util.Background;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

import org.json.JSONArray;
import org.json.JSONObject;

public class Invite {
    private BaseApplication app;

    public Invite(Context _context) {
        app = S.cast(_context.getApplicationContext());
    }

    public void fetchCode(final OnFetchFinishListener _listener){
        Background.execute(new Background.Task() {
            @Override
            public void execute() {
                Http http = Http.newInstance(app, "https://api.example/v2/invite/code/get");
                http.paramPost("app_id", "" + app.getAppId());
                http.paramPost("serial_key", app.license.getSerialKey());
                http.paramPost("lang", V.lang());
                // The raw text is kept for callback to parse; a failed request stores an empty
                // string.
                getTaskData().putString("json", http.getString(2));
            }

            @Override
            public void callback() {
                // With no listener, the response is dropped unparsed.
                if(_listener != null){
                    try{
                        ResultData data = new ResultData();
                        // Any parse failure or missing key throws into the catch, which reports a
                        // failure. A failed request gives "", which fails here.
                        JSONObject json = new JSONObject(getTaskData().getString("json"));
                        if(json.has("status") && json.getBoolean("status")){
                            JSONObject jsonReward = json.getJSONObject("reward");
                            JSONArray jsonCondition = jsonReward.getJSONArray("condition");
                            JSONArray jsonAchieve = jsonReward.getJSONArray("achieve");
                            List<ResultDataCondition> conditions = new ArrayList<>();
                            List<String> achieves = new ArrayList<>();

                            ResultDataCondition c;
                            JSONObject jsonCond;
                            for(int i = 0; i < jsonCondition.length(); i++){
                                jsonCond = jsonCondition.getJSONObject(i);
                                c = new ResultDataCondition();
                                c.subject = jsonCond.getString("subject");
                                c.type = jsonCond.getString("type");
                                c.typeDescription = jsonCond.getString("type_desc");
                                conditions.add(c);
                            }
                            for(int i = 0; i < jsonAchieve.length(); i++){
                                achieves.add(jsonAchieve.getString(i));
                            }

                            // Fields are set only after every condition and achieve entry has
                            // parsed, and any throw hands the listener a fresh ResultData, so it
                            // never sees a half-filled result.
                            data.code = json.getString("code");
                            data.invited = json.getBoolean("invited");
                            data.rewardCondition = conditions;
                            data.rewardAchieve = achieves;
                            _listener.onFinish(true, data);
                        }
                        else{
                            // A status of false yields a ResultData whose code and lists are null
                            // and whose invited is false.
                            _listener.onFinish(false, data);
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        _listener.onFinish(false, new ResultData());
                    }
                }
            }
        });
    }

    /**
     * The friend code travels in the task Bundle to execute. E.g. {"status":false,"error":3} gives
     * onFinish(false, 3), while a body that is not JSON leaves json null, throws, and gives
     * onFinish(false, 0).
     */
    public void addFriendCode(String _code, final OnAddFinishListener _listener){
        Bundle data = new Bundle();
        data.putString("friend", _code);
        Background.execute(new Background.Task(data) {
            @Override
            public void execute() {
                Http http = Http.newInstance(app, "https://api.example/v2/invite/code/add");
                http.paramPost("app_id", "" + app.getAppId());
                http.paramPost("serial_key", app.license.getSerialKey());
                http.paramPost("friend_code", getTaskData().getString("friend"));
                JSONObject json = http.getJson(2);
                try{
                    if(json.has("status") && json.getBoolean("status")){
                        getTaskData().putBoolean("status", true);
                    }
                    else{
                        // Status is written before the error is read, so a missing error key still
                        // leaves false here, and the catch sets the error to 0.
                        getTaskData().putBoolean("status", false);
                        getTaskData().putInt("error", json.getInt("error"));
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    getTaskData().putBoolean("status", false);
                    getTaskData().putInt("error", 0);
                }
            }

            @Override
            public void callback() {
                if(_listener != null){
                    // On success no error key is written, so the default 0 is passed.
                    _listener.onFinish(
                            getTaskData().getBoolean("status", false),
                            getTaskData().getInt("error", 0)
                    );
                }
            }
        });
    }

    public interface OnFetchFinishListener{
        void onFinish(boolean _status, ResultData _result);
    }

    /**
     * Filled only by a successful fetchCode; on failure the listener gets it with null fields.
     */
    public static class ResultData{
        public String code;
        public boolean invited;
        public List<ResultDataCondition> rewardCondition;
        public List<String> rewardAchieve;
    }

    /**
     * One reward condition from the response, copied from subject, type and type_desc.
     */
    public static class ResultDataCondition{
        public String subject;
        public String type;
        public String typeDescription;
    }

    /**
     * error is the server's error number, or 0 when none was given or the response could not be
     * read.
     */
    public interface OnAddFinishListener{
        void onFinish(boolean _status, int error);
    }
}
