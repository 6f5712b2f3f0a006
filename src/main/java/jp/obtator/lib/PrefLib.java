/*
 * Keeps library-level settings in a DataStorage named "_lib", covering the license, GCM
 * registration and crawl timing, each defined with an empty or zero default.
 */
package jp.obtator.lib;

import android.content.Context;

import jp.obtator.lib.data.DataStorage;

public class PrefLib extends DataStorage {
    //ライセンス
    public StringData serialKey = define("skey","");

    //GCM
    public IntData gcmAppVersion = define("gcm_app_version", 0);
    public StringData gcmRegisterId = define("gcm_register_id", "");

    //Crawl
    public LongData nextCrawlTime = define("next_crawl_time", 0L);

    public PrefLib(Context context) {
        super(context, "_lib");
    }
}
