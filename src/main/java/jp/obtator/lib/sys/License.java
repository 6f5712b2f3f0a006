/*
 * Holds the app's licence state fetched from the server. init posts the app id and a serial key,
 * then copies the returned options into fields that the getters read. The serial key is the
 * advertising ID, cached in prefLib after its first lookup. Gcm and Note read and update the GCM
 * and note fields.
 */
package jp.obtator.lib.sys;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.net.Http;
import jp.obtator.lib.util.L;
import jp.obtator.lib.util.S;

import org.json.JSONArray;
import org.json.JSONObject;

public class License {
    private BaseApplication app;
    private boolean isInitialized = false;
    private int appId;
    private int requiredVersion = 0;
    private int fullscreenAds = 0;
    private int noteLatest = 0;
    private boolean isGcmRegisted = false;
    private List<String> rewardAchieves = new ArrayList<>();
    private List<String> extentions = new ArrayList<>();

    public License(BaseApplication _app){
        app = _app;
        appId = app.getAppId();
    }

    /**
     * Only a response with status true marks the licence initialized, and each option key is
     * optional, so a missing one keeps the prior value. A non-JSON body makes getJson return null;
     * that, like any parse error, lands in the catch, which leaves isInitialized false while
     * options already read stay set.
     */
    public synchronized void init(){
        try{
            Http http = Http.newInstance(app, "https://api.example/v2/c");
            http.paramPost("app_id", "" + getAppId());
            http.paramPost("serial_key", getSerialKey());
            JSONObject json = http.getJson(2);
            if(json.has("status") && json.getBoolean("status")){
                JSONObject opt = json.getJSONObject("opt");
                if(opt.has("required_version")){
                    requiredVersion = opt.getInt("required_version");
                }

                if(opt.has("fullscreen_ads")){
                    fullscreenAds = opt.getInt("fullscreen_ads");
                }

                if(opt.has("note")) {
                    noteLatest = opt.getInt("note");
                }

                if(opt.has("gcm")){
                    isGcmRegisted = opt.getBoolean("gcm");
                }

                // Cleared and refilled so the list mirrors the latest response rather than growing
                // across init calls.
                if(opt.has("reward")){
                    JSONArray jsonAchieve = opt.getJSONObject("reward").getJSONArray("achieve");
                    rewardAchieves.clear();
                    for(int i=0; i < jsonAchieve.length(); i++){
                        rewardAchieves.add(jsonAchieve.getString(i));
                        if(app.isDebug()){
                            L.d("License-Rewards: %s", jsonAchieve.getString(i));
                        }
                    }
                }

                // Read from the top level of the response, not from opt.
                if(json.has("extensions")){
                    JSONArray jsonExt = json.getJSONArray("extensions");
                    extentions.clear();
                    for(int i = 0; i < jsonExt.length(); i++){
                        extentions.add(jsonExt.getString(i));
                        if(app.isDebug()){
                            L.d("License-Extension: %s", jsonExt.getString(i));
                        }
                    }
                }

                isInitialized = true;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * An empty stored key triggers an advertising-ID lookup, and its result is saved for later
     * calls. If the lookup fails, the empty key is returned, which Gcm.regist treats as not ready.
     */
    public String getSerialKey(){
        String key = app.prefLib.serialKey.get();
        if(key.length() <= 0) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app.getApplicationContext());
                key = info.getId();
                app.prefLib.serialKey.put(key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return key;
    }

    public boolean isInitialized(){
        return isInitialized;
    }

    public int getAppId(){
        return appId;
    }

    public int getRequiredVersion(){
        return requiredVersion;
    }

    public boolean isRewardAchievement(String _type){
        return rewardAchieves.contains(_type);
    }

    public boolean isExtention(String _ext){
        return (extentions.contains(_ext));
    }

    public void setNoteLatest(int _date){
        noteLatest = _date;
    }

    public boolean isGcmRegisted(){
        return isGcmRegisted;
    }

    public void setGcmRegisted(boolean _flag){
        isGcmRegisted = _flag;
    }

    /**
     * True when the GCM registration stored in prefLib was made under the current version code,
     * e.g. stored 12 and running 12; an app update to 13 makes it false.
     */
    public boolean isGcmRegisterId(){
        int currentVersion = S.getVersionCode(app.getApplicationContext());
        return (app.prefLib.gcmAppVersion.get().intValue() == currentVersion);
    }
}
