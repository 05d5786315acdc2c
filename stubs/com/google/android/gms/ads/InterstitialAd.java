// Stand-in for AdMob's full-screen ad. A load with a unit id always "succeeds" without fetching
// anything; show opens nothing on screen.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The result is posted on the main looper: error 1 (invalid request) without a unit id.
     */
    public void loadAd(AdRequest request) {
        request.load(adUnitId, () -> {
            loaded = true;
            adListener.onAdLoaded();
        }, () -> {
            loaded = false;
            adListener.onAdFailedToLoad(1);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A loaded ad is used up by being shown.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            adListener.onAdOpened();
        }
    }
}
