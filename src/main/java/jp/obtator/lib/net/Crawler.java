package jp.obtator.lib.net;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.util.Background;

import org.json.JSONObject;

/**
 * Calls the crawl endpoint at most once per interval that the server answers. PrefLib.nextCrawlTime
 * holds the time, in ms, before which execute does nothing.
 */
public class Crawler {
    private BaseApplication app;

    public Crawler(BaseApplication _app){
        app = _app;
    }

    public void execute(){
        if(System.currentTimeMillis() < app.prefLib.nextCrawlTime.get()){
            return;
        }
        Background.execute(new Background.Task() {
            @Override
            public void execute() {
                Http http = Http.newInstance(app, "https://api.example/v2/crawl");
                http.paramPost("app_id", "" + app.getAppId());
                http.paramPost("serial_key", app.license.getSerialKey());
                JSONObject json = http.getJson(2);
                try {
                    // "interval" is in seconds.
                    if (json.has("status") && json.getBoolean("status")) {
                        app.prefLib.nextCrawlTime.put(System.currentTimeMillis() + json.getLong("interval") * 1000L);
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
}
