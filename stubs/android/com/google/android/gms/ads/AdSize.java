// Stand-in for Google Play services' AdSize: only the SMART_BANNER size the app asks for.
// Not the real service.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
