// Plain stand-in for Google Mobile Ads' MobileAds (no ad network here): initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /**
     * Does nothing here, unlike the real SDK initialization.
     */
    public static void initialize(Context context, String applicationId) {}
}
