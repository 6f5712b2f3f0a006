/*
 * Starts or stops the shield according to the intent action and then closes itself without other
 * interaction. For the start action it saves the current system brightness and mode in PrefSystem
 * and dims both this window and the system brightness. It then tells ShieldService to start
 * keeping and starts LaunchIntentService, and finishes after a two-second wait on a background
 * task. The stop action only sends the stop-keeper action to ShieldService, and any other action
 * just finishes.
 */
package jp.obtator.app.thshield;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import jp.obtator.app.thshield.pref.PrefSystem;
import jp.obtator.lib.util.Background;

public class ControlActivity extends Activity {

    private PrefSystem  prefSystem  ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefSystem = new PrefSystem(getApplicationContext());

        Intent intent = getIntent();

        if(intent != null) {

            switch (intent.getAction()) {

                case "jp.obtator.app.thshield.action_start":
                    startShield();

                    Background.execute(new Background.Task(){
                        @Override
                        public void execute() {
                            try {
                                // The start path stays open for two seconds before finishing,
                                // while the stop and default paths finish at once.
                                Thread.sleep(2000, 0);
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;

                case "jp.obtator.app.thshield.action_stop":
                    stopShield();
                    finish();
                    break;

                default:
                    finish();
                    break;
            }
        }
    }


    // シールド開始
    public void startShield(){

        // Brightness is saved and lowered before ShieldService is asked to start.
        setBrightness();

        // シールド開始
        startService(
            new Intent(getApplicationContext(),  ShieldService.class)
            .setAction("jp.obtator.app.bbshield.action_start_keeper")
        );

        // ランチャーインテントの起動
        startService(new Intent(getApplicationContext(), LaunchIntentService.class));
}


    // シールド中止
    public void stopShield(){

        // シールド終了
        startService(
            new Intent(getApplicationContext(),  ShieldService.class)
            .setAction("jp.obtator.app.bbshield.action_stop_keeper")
        );
    }




    // 輝度調整
    private void setBrightness(){

        // settingBright is the fixed level 1 written to the system setting when dimming.
        int settingBright = 1, defaultBright, defaultBrightMode;
        ContentResolver cr = this.getContentResolver();

        try {

            defaultBright =
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);

            defaultBrightMode =
                Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);

        } catch (Settings.SettingNotFoundException e) {
            // If either setting is missing, the fallback is brightness 1 and manual mode.
            // Brightness 1 also skips the system write below.
            defaultBright = 1;
            defaultBrightMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
            e.printStackTrace();
        }

        // Both previous values are stored before anything is changed, including the fallback
        // values when a setting is missing.
        prefSystem.brightLevelDefault.put(defaultBright);
        prefSystem.brightModeDefault.put(defaultBrightMode);

        // ウィンドウの輝度を下げる
        WindowManager.LayoutParams winparam = getWindow().getAttributes();
        // This value is on a 0 to 1 scale and applies only to this activity's window while it is
        // shown.
        winparam.screenBrightness = 0.1f;
        getWindow().setAttributes(winparam);

        // Manual mode is set before the level so that automatic brightness does not override the
        // fixed value.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        // When the saved level is already 1, writing 1 again would change nothing, so the write is
        // skipped.
        if(defaultBright != 1){

            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, settingBright);
        }
    }

}
