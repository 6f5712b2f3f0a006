/*
 * Starts the launcher activity of a fixed external package on the IntentService worker thread,
 * ignoring the incoming intent.
 */
package jp.obtator.app.thshield;

import android.app.IntentService;
import android.content.Intent;

import jp.obtator.lib.util.S;

public class LaunchIntentService extends IntentService {

    public LaunchIntentService() {
        super("LaunchIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // インテントの設定
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setClassName(
                "com.supercell.clashofclans",
                "com.supercell.clashofclans.GameApp"
            );

            // インテントの実行
            if (S.checkImplicitIntent(getApplicationContext(), launchIntent)) {
                startActivity(launchIntent);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
