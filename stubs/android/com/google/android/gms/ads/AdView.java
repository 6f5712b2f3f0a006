// Stand-in for Google Play services' AdView: a plain grey box of a banner's height that shows
// where the banner goes. It loads nothing from the network. Not the real service.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    /** Height of the placeholder, in dp: that of a phone banner. */
    private static final int BANNER_HEIGHT_DP = 50;

    private AdListener adListener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        // The placeholder shows the same box for every ad unit.
    }

    public void setAdSize(AdSize adSize) {
        // Only the banner size is used by the app, and the box always has its height.
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Tells the listener onAdLoaded on the main thread, posted on this view as the real one
     * does after a load. A destroyed view tells nothing.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
        // Nothing is refreshed, so there is nothing to pause.
    }

    public void resume() {
        // Nothing is refreshed, so there is nothing to resume.
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
