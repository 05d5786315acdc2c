/*
 * Callback contract for rewarded video, interstitial and banner ad events, grouped by ad format.
 * Only onRewarded carries a reward item, and only the rewarded load failure carries an error code;
 * the interstitial and banner callbacks take no arguments.
 */
package ug;

import com.google.android.gms.ads.reward.RewardItem;

public interface IAdmobEvent {
    public void onRewarded(RewardItem reward);
    public void onRewardedVideoAdClosed();
    public void onRewardedVideoAdOpened();
    public void onRewardedVideoAdLoaded();
    public void onRewardedVideoStarted();
    public void onRewardedVideoAdFailedToLoad(int errorCode);
    public void onRewardedVideoAdLeftApplication();
    public void onRewardedVideoCompleted();

    public void onInterStitialAdOpened();
    public void onInterStitialAdLoaded();
    public void onInterStitialAdClosed();
    public void onInterStitialAdFailedToLoad();
    public void onInterStitialAdLeftApplication();

    public void onBannerAdOpened();
    public void onBannerAdLoaded();
    public void onBannerAdClosed();
    public void onBannerAdFailedToLoad();
    public void onBannerAdLeftApplication();

}
