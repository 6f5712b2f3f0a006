/*
 * Shows a banner ad screen with a 20 second countdown, and when the screen closes it either
 * continues or ends the shield. A daemon Timer fires every 100 ms and posts runnable to the
 * main-thread handler, which lowers laptime by 0.1, refreshes the countdown text and finishes at
 * zero. Every way out runs onDestroy: the two buttons, the countdown, the ad leaving the app, or
 * any other finish. onDestroy uses isNext to either notify observers with 101 or stop
 * ShieldService, and then always starts LaunchIntentService. initAds rebuilds the ad on creation
 * and on configuration changes, and the ad follows the activity's pause and resume.
 */
package jp.obtator.app.thshield;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

public class AdsActivity extends Activity implements View.OnClickListener
{
    private MyApplication     app        ;
    private FrameLayout       adsLayout  ;
    private TextView          countdownView ;
    private Timer             timer      = null;
    /**
     * Created while the activity is constructed on the main thread, so runnables the timer thread
     * posts here run on the main thread, where views may be touched.
     */
    private Handler           handler    = new Handler();
    /**
     * Seconds left, counted down in 0.1 steps from the starting value set in onCreate.
     */
    private float             laptime    = 0 ;
    /**
     * Starts true, so any close that does not pass through the stop button, such as back or the ad
     * leaving the app, counts as continue.
     */
    private boolean           isNext     = true;
    private AdView            adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ads);

        app = S.cast(getApplication());

        Button btnNext, btnStop;

        adsLayout  = V.find(this, R.id.ads);
        countdownView = V.find(this, R.id.countdown_timer);
        btnNext = V.find(this, R.id.next);
        btnStop = V.find(this, R.id.stop);
        btnNext.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        // カウントダウンタイマーの起動
        float sec = 20;
        if(timer == null) {
            MyTimerTask ti = new MyTimerTask();
            laptime = sec;
            // First tick after 100 ms, then one every 100 ms, so 20 seconds takes about 200 ticks.
            timer = new Timer(true);
            timer.scheduleAtFixedRate(ti, 100, 100);
        }

        // Shows the full starting value before the first tick arrives.
        changeCount((int) sec);
        initAds();
    }

    @Override
    public void onClick(View v) {
        // Both buttons only set isNext and finish; the continue or stop work itself happens in
        // onDestroy.
        switch(v.getId()){
            case R.id.next:
                isNext = true;
                finish();
                break;
            case R.id.stop:
                isNext = false;
                finish();
                break;
        }
    }


    @Override
    public void onDestroy(){

        // カウントダウンタイマーのキャンセル
        if(timer != null) {
            // Cancelling stops new ticks, and removing callbacks drops a tick already queued on
            // the handler, so runnable cannot update views or finish again after destroy.
            timer.cancel();
            handler.removeCallbacks(runnable);
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        // isNext picks the outcome: continue by notifying observers with 101, or stop
        // ShieldService.
        if(isNext){
            app.notifyObservers(101);
        }else{
            stopService(new Intent(getApplicationContext(), ShieldService.class));
        }

        // ランチャーインテントの起動
        startService(new Intent(getApplicationContext(), LaunchIntentService.class));

        super.onDestroy();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Rebuilds the banner so the smart banner is sized for the new configuration.
        initAds();
    }


    // アドの初期化
    private void initAds(){

        // Debug builds create no ad, so adView stays null and onResume, onPause and onDestroy skip
        // it.
        if(app.isDebug()){
            return;
        }

        // Destroys and detaches any previous banner first, so repeated calls keep only one AdView
        // in the container.
        if (adView != null) {
            adView.destroy();
            adView = null;
            adsLayout.removeAllViews();
        }

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The container is made visible only once an ad has loaded.
                adsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLeftApplication(){
                // Finishing here goes through onDestroy with isNext still true, so the shield
                // continues when the user follows the ad.
                finish();
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        adsLayout.addView(adView, lp);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    // カウントダウンタイマー変更
   private void changeCount(float sec){
       // The float is truncated to whole seconds for the formatted countdown string.
       countdownView.setText(V.string(
               getApplicationContext(), R.string.ads_countdown_timer, (int) sec
       ));
    }


    // ループロジック本体
    private Runnable runnable = new Runnable(){
        @Override
        public void run(){
            // Runs on the main thread once per tick; repeated float steps of 0.1 are not exact, so
            // the value is rounded before display.
            laptime = laptime - 0.1f;
            BigDecimal bi = new BigDecimal(laptime);
            // Rounds to one decimal and then truncates: laptime near 19.9 shows 19, and 0.04
            // rounds to 0.0 and shows 0.
            changeCount(bi.setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
            // Reaching zero counts as continue, so the timer path ends like the next button.
            if(laptime <= 0){
                isNext = true;
                finish();
            }
        }
    };


    // カウントダウン用のタイマー
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's background thread, so it only hands the work
            // to the handler.
            handler.post(runnable);
        }
    }


    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner together with the activity.
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
    }
}
