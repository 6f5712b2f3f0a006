// Stand-in for Google Play services' AdListener: the two callbacks the app overrides, empty by
// default. Not the real service.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
