/*
 * Drives the ad plug-in through UGSDK's static calls under Robolectric and checks two outputs: the
 * scripts sent to the engine and the AdMob log lines. Each test calls initAds first. initAds
 * registers the "ad" callback for user "u2" and runs the main looper. The test then loads or shows
 * ads and waits with awaitEval for the matching event script. The loadAd lines, joined by loads,
 * show which unit each request used and whether it asked for non-personalised ads.
 */
package ug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdmobPluginTest extends AppTest {
    /**
     * Running the looper after registering lets work posted during setup finish before any ad
     * call.
     */
    private static void initAds(String interstitial, String banner) {
        UGSDK.initAds("app-1", interstitial, banner);
        UGSDK.addAdmobPluginEventListener("ad", "u2");
        idle();
    }

    /**
     * Keeps only AdMob messages starting with loadAd, in log order, joined with ";", and returns
     * an empty string when none were logged.
     */
    private static String loads() {
        return ShadowLog.getLogsForTag("AdMob").stream().filter(i -> i.msg.startsWith("loadAd"))
                .map(i -> i.msg).collect(Collectors.joining(";"));
    }

    /**
     * Each call adds three loadAd lines: interstitial, rewarded and banner.
     */
    private static void loadAll() {
        UGSDK.loadInterStitialAd();
        UGSDK.loadRewardedVideoAd("video-1");
        UGSDK.loadBannerAd();
    }

    @Test
    public void loadsAndShowsInterstitial() throws Exception {
        initAds("inter-1", "banner-1");
        UGSDK.loadInterStitialAd();
        assertEquals("ad(\"u2\", 1, \"onInterStitialAdLoaded\")", awaitEval("onInterStitialAdLoaded"));
        assertEquals("loadAd unit=inter-1 npa=false", loads());
        UGSDK.showInterStitialAd();
        awaitEval("onInterStitialAdOpened");
    }

    @Test
    public void onlyEuUsersWhoDeclinedGetNonPersonalisedAds() {
        initAds("inter-1", "banner-1");
        UGSDK.setIsEU("1");
        UGSDK.setConsentStatus("1");
        loadAll();
        loadAll();
        UGSDK.setConsentStatus("2");
        loadAll();
        UGSDK.setConsentStatus("0");
        loadAll();
        UGSDK.setConsentStatus("1");
        UGSDK.setIsEU("0");
        loadAll();
        // The regex keeps only the npa letter of each line. Five loadAll calls give fifteen
        // letters. The first nine are "t": consent "1" twice, then "2". The last six are "f":
        // consent "0", then a non-EU user.
        assertEquals("tttttttttffffff", loads().replaceAll("[^;]*npa=(.)[^;]*;?", "$1"));
    }

    @Test
    public void failedLoadsAreReportedAndShowWithoutAdDoesNothing() throws Exception {
        // Empty unit ids make every load fail, and the shows around the loads check that nothing
        // opens without a loaded ad.
        initAds("", "");
        UGSDK.showInterStitialAd();
        UGSDK.showRewardedVideoAd();
        UGSDK.loadInterStitialAd();
        UGSDK.loadRewardedVideoAd("");
        UGSDK.loadBannerAd();
        awaitEval("onInterStitialAdFailedToLoad");
        awaitEval("onRewardedVideoAdFailedToLoad");
        awaitEval("onBannerAdFailedToLoad");
        UGSDK.showInterStitialAd();
        UGSDK.showRewardedVideoAd();
        idle();
        assertFalse(evals().toString().contains("Opened"));
    }

    @Test
    public void loadsAndShowsRewardedVideo() throws Exception {
        initAds("inter-1", "banner-1");
        UGSDK.loadRewardedVideoAd("video-1");
        awaitEval("onRewardedVideoAdLoaded");
        assertEquals("loadAd unit=video-1 npa=false", loads());
        UGSDK.showRewardedVideoAd();
        // The second show comes after the first has used the ad, and the list below expects a
        // single Opened event.
        UGSDK.showRewardedVideoAd();
        awaitEval("onRewardedVideoStarted");
        assertEquals("[ad(\"u2\", 1, \"onRewardedVideoAdLoaded\"), ad(\"u2\", 1, \"onRewardedVideoAdOpened\"), "
                + "ad(\"u2\", 1, \"onRewardedVideoStarted\")]", evals().toString());
    }

    @Test
    public void bannerLiesOverTheGameViewAndHides() throws Exception {
        initAds("inter-1", "banner-1");
        View banner = AdsController.bannerAdView;
        // The banner sits two levels below the SDK frame layout, and that layout is a direct child
        // of the activity's content view.
        assertEquals(UGSDK.mFrameLayout, banner.getParent().getParent());
        assertEquals(activity.findViewById(android.R.id.content), UGSDK.mFrameLayout.getParent());
        UGSDK.loadBannerAd();
        awaitEval("onBannerAdLoaded");
        UGSDK.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        UGSDK.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
