/*
 * Wraps the Google Mobile Ads SDK objects for one interstitial, one rewarded video and one banner,
 * held in static fields so they are shared across instances. The constructor stores the activity
 * and layout and prepares SharedPrefPlugin. init then reads the preference key names, initializes
 * the SDK and creates the ad objects, so it must come before every other method. Each load method
 * reads an EU flag and a consent answer from SharedPrefPlugin to decide whether the request
 * carries the non-personalized flag. SDK callbacks are forwarded to the IAdmobEvent given to
 * setEventListener.
 */
package ug;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ResizeLayout;

import ug.cocos.plugin.R;

public class AdsController implements RewardedVideoAdListener {
    /**
     * Static, so constructing another controller replaces the activity that all existing instances
     * use for ad objects and toasts.
     */
    public static Cocos2dxActivity activity = null;
    /**
     * Holds the preference key names loaded from string resources in init. They stay null until
     * then, so a load method called earlier looks up a null key.
     */
    public static String consent_answer_key;
    public static String is_eu_key;

    /**
     * Created and sized in init, then placed into the layout by initBannerAd; null until init
     * runs, which hideBanner and showBanner check for.
     */
    public static AdView bannerAdView;
    /**
     * Holds the most recent banner request built by loadBannerAd; the interstitial and rewarded
     * requests are local instead.
     */
    public static AdRequest bannerAdRequest;

    public static RewardedVideoAd mRewardedVideoAd;

    public static InterstitialAd mInterstitialAd;


    public static String TAG = "AdsController";

    /**
     * An instance field, unlike the ad objects. It stays null until setEventListener runs, and
     * every forwarding callback dereferences it.
     */
    public IAdmobEvent admobEvent;

    public static ResizeLayout mFrameLayout = null;

    /**
     * SharedPrefPlugin is set up here so the load methods can read stored consent values later.
     */
    public AdsController(Cocos2dxActivity activity, ResizeLayout mFrameLayout) {
        AdsController.activity = activity;
        AdsController.mFrameLayout = mFrameLayout;

        SharedPrefPlugin.setContext(activity);
        SharedPrefPlugin.init();
    }

    /**
     * Must run before initBannerAd and any listener, load or show method, because it creates the
     * objects they all dereference.
     */
    public void init(String appID, String interStitialAdUnitID, String bannerAdUnitID) {
        consent_answer_key = activity.getResources().getString(R.string.consent_answer_key);
        is_eu_key = activity.getResources().getString(R.string.is_eu_key);

        MobileAds.initialize(activity, appID);

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(interStitialAdUnitID);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

        bannerAdView = new AdView(activity);
        bannerAdView.setAdUnitId(bannerAdUnitID);
        // SMART_BANNER lets the banner width follow the screen width.
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
    }

    /**
     * Wraps the banner in a new RelativeLayout so that layout rules can centre it horizontally and
     * pin it to the top or bottom. Because an Android view can have only one parent, calling this
     * twice with the same bannerAdView throws when it is added again.
     */
    public void initBannerAd(int gravity) {
        RelativeLayout mAdRelativeLayout = new RelativeLayout(activity);
        mFrameLayout.addView(mAdRelativeLayout);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        if (gravity == 0) {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else {
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        mAdRelativeLayout.addView(bannerAdView, rllp);
    }

    /**
     * GONE removes the banner from layout as well as from view, and disabling it keeps it from
     * taking input while hidden.
     */
    public void hideBanner() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
            bannerAdView.setEnabled(false);
        } else {
            Log.e(TAG, "hideBanner bannerAdView is null");
        }
    }

    public void showBanner() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView.setEnabled(true);
        } else {
            Log.e(TAG, "showBanner bannerAdView is null");
        }
    }


    /**
     * Forwards each interstitial SDK event to admobEvent; the failure error code is dropped, so
     * listeners see only that loading failed.
     */
    public void addInterStitialListener() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobEvent.onInterStitialAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                admobEvent.onInterStitialAdFailedToLoad();
            }

            @Override
            public void onAdOpened() {
                admobEvent.onInterStitialAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                admobEvent.onInterStitialAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                admobEvent.onInterStitialAdClosed();
            }
        });
    }

    /**
     * Registers an anonymous listener that logs each rewarded event and forwards it. Unlike the
     * interstitial and banner listeners, it passes the failure error code and the RewardItem on.
     */
    public void addRewardAdListener() {
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e(TAG, "onRewardedVideoAdLoaded2");
                admobEvent.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.e(TAG, "onRewardedVideoAdOpened2");
                admobEvent.onRewardedVideoAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.e(TAG, "onRewardedVideoStarted2");
                admobEvent.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e(TAG, "onRewardedVideoAdClosed2");
                admobEvent.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.e(TAG, "onRewarded2");
                admobEvent.onRewarded(rewardItem);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.e(TAG, "onRewardedVideoAdLeftApplication2");
                admobEvent.onRewardedVideoAdLeftApplication();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.e(TAG, "onRewardedVideoAdFailedToLoad2");
                admobEvent.onRewardedVideoAdFailedToLoad(errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.e(TAG, "onRewardedVideoCompleted2");
                admobEvent.onRewardedVideoCompleted();
            }
        });
    }

    /**
     * All three load methods apply the same consent rules to the EU flag and consent answer that
     * SharedPrefPlugin stores under the keys read in init.
     */
    public void loadInterStitialAd() {
        // Example: isEU "1" with consentAnswer "2" adds an extras bundle carrying npa "1". isEU
        // "1" with answer "0", isEU "0", or a key that was never stored (not equal to "1") each
        // produce a plain request.
        String consentAnswer = SharedPrefPlugin.getKeyString(consent_answer_key);
        String isEU = SharedPrefPlugin.getKeyString(is_eu_key);

        // EU users with consent answer "1" or "2" get non-personalized ads
        if ("1".equals(isEU)) {
            if ("1".equals(consentAnswer) || "2".equals(consentAnswer)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                mInterstitialAd.loadAd(adRequest);
            } else {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mInterstitialAd.loadAd(adRequest);
            }
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the ad only once the SDK reports it loaded; otherwise it just logs and nothing is
     * shown.
     */
    public void showInterStitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Uses the same consent rules as loadInterStitialAd, but keeps the built request in the static
     * bannerAdRequest field.
     */
    public void loadBannerAd() {
        String consentAnswer = SharedPrefPlugin.getKeyString(consent_answer_key);
        String isEU = SharedPrefPlugin.getKeyString(is_eu_key);

        // EU users with consent answer "1" or "2" get non-personalized ads
        if ("1".equals(isEU)) {
            if ("1".equals(consentAnswer) || "2".equals(consentAnswer)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                bannerAdRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                bannerAdView.loadAd(bannerAdRequest);
            } else {
                bannerAdRequest = new AdRequest.Builder()
                        .build();

                bannerAdView.loadAd(bannerAdRequest);
            }
        } else {
            bannerAdRequest = new AdRequest.Builder()
                    .build();

            bannerAdView.loadAd(bannerAdRequest);
        }
    }

    /**
     * Forwards banner SDK events to admobEvent, dropping the error code the same way the
     * interstitial listener does.
     */
    public void addBannerAdListener() {
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                admobEvent.onBannerAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                admobEvent.onBannerAdFailedToLoad();
            }

            @Override
            public void onAdOpened() {
                admobEvent.onBannerAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                admobEvent.onBannerAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                admobEvent.onBannerAdClosed();
            }
        });
    }

    /**
     * Follows the same consent branches as the other load methods; the ad unit id comes from the
     * caller instead of from init.
     */
    public void loadRewardedVideoAd(String rewardVideoAdUnitID) {
        String consentAnswer = SharedPrefPlugin.getKeyString(consent_answer_key);
        String isEU = SharedPrefPlugin.getKeyString(is_eu_key);

        // EU users with consent answer "1" or "2" get non-personalized ads
        if ("1".equals(isEU)) {
            if ("1".equals(consentAnswer) || "2".equals(consentAnswer)) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                mRewardedVideoAd.loadAd(rewardVideoAdUnitID, adRequest);
            } else {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mRewardedVideoAd.loadAd(rewardVideoAdUnitID, adRequest);
            }
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mRewardedVideoAd.loadAd(rewardVideoAdUnitID, adRequest);
        }
    }

    /**
     * When no video is loaded yet this returns without showing, logging or sending any event.
     */
    public void showRewardedVideoAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    /**
     * Replaces any earlier listener. Callbacks that arrive afterwards go to the new one, and
     * callbacks that arrive before the first call dereference null.
     */
    public void setEventListener(IAdmobEvent callback) {
        admobEvent = callback;
    }

    /**
     * The class's own RewardedVideoAdListener methods log, show a short toast on the activity and
     * forward to admobEvent.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e(TAG, "onRewardedVideoAdLoaded");
        Toast.makeText(activity, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
        admobEvent.onRewardedVideoAdLoaded();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.e(TAG, "onRewardedVideoAdOpened");
        Toast.makeText(activity, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show();
        admobEvent.onRewardedVideoAdOpened();
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.e(TAG, "onRewardedVideoStarted");
        Toast.makeText(activity, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show();
        admobEvent.onRewardedVideoStarted();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.e(TAG, "onRewardedVideoAdClosed");
        Toast.makeText(activity, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
        admobEvent.onRewardedVideoAdClosed();
    }

    /**
     * Reads the reward type and amount for the log and the toast before forwarding the whole
     * RewardItem unchanged.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e(TAG, "onRewarded");

        String currency = rewardItem.getType();
        String amount = String.valueOf(rewardItem.getAmount());

        Log.i("AdsController", "onRewarded! currency: " + currency + "  amount: " + amount);
        Toast.makeText(activity, "onRewarded! currency: " + currency + "  amount: " + amount, Toast.LENGTH_SHORT).show();

        admobEvent.onRewarded(rewardItem);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e(TAG, "onRewardedVideoAdLeftApplication");
        Toast.makeText(activity, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
        admobEvent.onRewardedVideoAdLeftApplication();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e(TAG, "onRewardedVideoAdFailedToLoad");
        // The error code is appended directly to the event name in the toast; for example, code 3
        // shows as "onRewardedVideoAdFailedToLoad3".
        Toast.makeText(activity, "onRewardedVideoAdFailedToLoad" + errorCode, Toast.LENGTH_SHORT).show();
        admobEvent.onRewardedVideoAdFailedToLoad(errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e(TAG, "onRewardedVideoCompleted");
        Toast.makeText(activity, "onRewardedVideoCompleted", Toast.LENGTH_SHORT).show();

        admobEvent.onRewardedVideoCompleted();
    }
}
