// Stand-in for Google Play services' AdRequest: an empty request object, since the stand-in
// AdView asks nothing of anyone. Not the real service.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
