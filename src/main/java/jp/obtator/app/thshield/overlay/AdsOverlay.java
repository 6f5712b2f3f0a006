/*
 * Full-screen overlay that shows a banner ad under a 20-second countdown with next and stop
 * buttons. A daemon Timer ticks every 100 ms and posts a runnable to a Handler, so the countdown
 * text is updated on the thread that built the view. The timeout, the next button and the ad
 * opening another app each call finish, which passes code 102 to the application's observers. When
 * the view is detached it stops the timer and the ad, then either passes code 101 to the observers
 * or stops the shield service, depending on isNext, and in both cases starts the launch service.
 */
package jp.obtator.app.thshield.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import jp.obtator.app.thshield.LaunchIntentService;
import jp.obtator.app.thshield.MyApplication;
import jp.obtator.app.thshield.R;
import jp.obtator.app.thshield.ShieldService;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

public class AdsOverlay extends FrameLayout implements View.OnClickListener {
	private MyApplication app;
	private Timer timer = null;
	/**
	 * Created in the constructor, so it posts to that thread's looper, the UI thread when the
	 * overlay is built there.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left; the runnable lowers it by 0.1 on each tick.
	 */
	private float laptime = 0F;
	private FrameLayout adsLayout;
	private AdView adView;
	private TextView countdownView;
	/**
	 * Decides on detach whether observers get code 101 or the shield service is stopped; stays
	 * true unless the stop button is pressed.
	 */
	private boolean isNext = true;

	@SuppressLint("InflateParams")
	public AdsOverlay(Context context) {
		super(context);

		app = S.cast(getContext().getApplicationContext());

		LayoutInflater inflater = S.cast(getContext().getSystemService(Context
				.LAYOUT_INFLATER_SERVICE));
		View view = inflater.inflate(R.layout.ads, null, false);
		addView(view);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		adsLayout = V.find(this, R.id.ads);
		countdownView = V.find(this, R.id.countdown_timer);

		Button btnNext = V.find(this, R.id.next);
		Button btnStop = V.find(this, R.id.stop);
		btnNext.setOnClickListener(this);
		btnStop.setOnClickListener(this);

		float time = 20.0F;

		// The null check stops a second attach from scheduling another timer on top of the first
		// one.
		if (timer == null) {
			final TimerTask timerTask = new MyTimerTask();
			laptime = time;
			timer = new Timer(true);
			// First tick after 100 ms, then one every 100 ms, so about 200 ticks take laptime from
			// 20.0 down to zero.
			timer.scheduleAtFixedRate(timerTask, 100, 100);
		}

		changeCount((int) time);

		initAds();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 次へ
			case R.id.next:
				isNext = true;
				finish();
				break;
			// やめる
			case R.id.stop:
				isNext = false;
				finish();
				break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			// Drops a tick already posted but not yet run, so it cannot update text on a detached
			// view.
			handler.removeCallbacks(runnable);
		}

		if (adView != null) {
			adView.destroy();
			adView = null;
		}

		if (isNext) {
			app.notifyObservers(101);
		} else {
			getContext().stopService(new Intent(getContext(), ShieldService.class));
		}
		getContext().startService(new Intent(getContext(), LaunchIntentService.class));

		// The ad is destroyed and the services are told before the superclass detach runs.
		super.onDetachedFromWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rebuilding the banner after a rotation lets the smart banner take the new screen width.
		initAds();
	}

	private void initAds() {
		// In debug builds no ad view is created and the ads layout keeps its inflated state.
		if (!app.isDebug()) {
			// 広告ビューを表示
			if (adView != null) {
				// The previous banner is destroyed and removed first, so the layout holds one ad
				// at a time.
				adView.destroy();
				adView = null;

				adsLayout.removeAllViews();
			}

			adView = new AdView(getContext());
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adsLayout.setVisibility(VISIBLE);
				}

				@Override
				public void onAdLeftApplication() {
					// Ending the overlay when the ad sends the user away leaves isNext unchanged,
					// so the detach path follows its current value.
					finish();
				}
			});

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT
			);
			lp.gravity = Gravity.CENTER;

			adsLayout.addView(adView, lp);

			// 表示リクエストを送信する
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
	}


	private Runnable runnable  = new Runnable() {
		@Override	
		public void run() {
			// Repeated float steps of 0.1 drift slightly, so the timeout compares with <= 0 rather
			// than testing for an exact zero.
			laptime = laptime - 0.1F;
			BigDecimal bi = new BigDecimal(laptime);
			// Rounds to one decimal and then truncates: laptime 19.9 gives 19.9 and shows 19, and
			// 0.04 gives 0.0 and shows 0.
			changeCount(bi.setScale(1, BigDecimal.ROUND_HALF_UP).intValue());

			if (laptime <= 0) {
				isNext = true;
				finish();
			}
		}
	};
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.post(runnable);
		}
	}

	/**
	 * Takes a float, but the text shows only the whole-second part.
	 */
	private void changeCount(float count) {
		countdownView.setText(V.string(getContext(), R.string.ads_countdown_timer, (int) count));
	}

	private void finish() {
		app.notifyObservers(102);
	}
}
