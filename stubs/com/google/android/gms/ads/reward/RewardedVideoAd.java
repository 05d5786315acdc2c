// Stand-in for AdMob's rewarded video. A load with a unit id always "succeeds" without fetching
// anything; show plays nothing and gives no reward.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The result is posted on the main looper: error 1 (invalid request) without a unit id.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        request.load(adUnitId, () -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        }, () -> {
            loaded = false;
            listener.onRewardedVideoAdFailedToLoad(1);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A loaded video is used up by being shown.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }
}
