// Plain stand-in for Google Mobile Ads' AdRequest: no ad is fetched, so the test devices are not kept.
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {
        /**
         * The id is dropped here; the real builder records it.
         */
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
