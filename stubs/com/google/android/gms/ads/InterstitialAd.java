// Plain stand-in for Google Mobile Ads' InterstitialAd (no ad network here). All synchronous:
// loadAd marks it loaded and calls the listener's onAdLoaded(); show() on a loaded ad consumes it
// (no longer loaded) and calls the current listener's onAdClosed() at once; show() when not loaded
// does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /**
     * Loads at once here; the real ad loads asynchronously over the network.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) adListener.onAdLoaded();
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // Closes at once here; the real ad shows full screen until dismissed.
        if (adListener != null) adListener.onAdClosed();
    }
}
