/*
 * Exposes static entry points that script code reaches through the Cocos2d-x bridge, and relays
 * every ad call to one shared AdsController. setContext must run first, because init builds the
 * controller from the stored activity and layout, and every later method dereferences that
 * controller. Calls that touch ad objects or views are posted to the Android UI thread. Ad events
 * come back through an IAdmobEvent listener installed by addEventListener, and each one is posted
 * to the GL thread. There it becomes a call of the registered script function, carrying the stored
 * uuid and the event name.
 */
package ug;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.ResizeLayout;

public class AdmobPlugin {
    /**
     * Null until setContext runs. Every method below uses it to post work to the UI or GL thread,
     * so none of them may be called before setContext.
     */
    public static Cocos2dxActivity context = null;
    /**
     * Holds the game's root layout, which is handed to AdsController so that initBannerAd can
     * attach the banner container to it.
     */
    private static ResizeLayout mFrameLayout = null;
    /**
     * Created only in init, so load, show, hide and addEventListener all assume init has already
     * run on this class.
     */
    private static AdsController adsController = null;
    /**
     * This field and callbackUUID are read when each event runnable executes, not when the
     * listener is built. A later addEventListener call therefore also redirects events that are
     * already queued on the GL thread.
     */
    private static String callbackFunction;
    private static String callbackUUID;

    /**
     * Takes no copies and makes no checks; the activity and layout given here are what init and
     * every posted runnable use.
     */
    public static void setContext(Cocos2dxActivity context, ResizeLayout mFrameLayout) {
        AdmobPlugin.context = context;
        AdmobPlugin.mFrameLayout = mFrameLayout;
    }

    /**
     * Builds the controller and initializes the SDK on the calling thread. Banner placement and
     * listener hookup are posted to the UI thread because they add views and attach SDK listeners.
     */
    public static void init(final String appID, final String interStitialAdUnitID, final String bannerAdUnitID) {
        adsController = new AdsController(context, mFrameLayout);
        adsController.init(appID, interStitialAdUnitID, bannerAdUnitID);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gravity 0 pins the banner to the top centre; any other value would place it at
                // the bottom.
                adsController.initBannerAd(0);
                // Each attached listener calls the controller's admobEvent directly, so
                // addEventListener has to be called before any ad can finish loading or failing.
                adsController.addInterStitialListener();
                adsController.addRewardAdListener();
                adsController.addBannerAdListener();
            }
        });
    }

    /**
     * Stores the script callback name and uuid, then installs the event listener on the UI thread.
     * When init and this method are both called from the same non-UI thread, this runnable queues
     * behind init's setup.
     */
    public static void addEventListener(String callback, String uuid) {
        callbackFunction = callback;
        callbackUUID = uuid;

        // The listener is swapped on the UI thread, the same thread the SDK listener setup in init
        // runs on.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every event method in this listener follows one pattern: log the name, then
                // evaluate a script call on the GL thread. The second argument is the literal 1
                // for every event.
                adsController.setEventListener(new IAdmobEvent() {
                    @Override
                    public void onInterStitialAdLoaded() {
                        // Posting to the GL thread makes evalString run on the thread that drives
                        // the Cocos2d-x engine rather than on the SDK callback thread.
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onInterStitialAdLoaded");
                                // With callbackFunction "onAd" and callbackUUID "u1", this
                                // evaluates onAd("u1", 1, "onInterStitialAdLoaded"). The uuid is
                                // inserted between double quotes as is, so it must contain no
                                // double quote or backslash for the expression to parse.
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onInterStitialAdLoaded\")");
                            }
                        });
                    }

                    @Override
                    public void onInterStitialAdFailedToLoad() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onInterStitialAdFailedToLoad");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onInterStitialAdFailedToLoad\")");
                            }
                        });
                    }

                    @Override
                    public void onInterStitialAdOpened() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onInterStitialAdOpened");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onInterStitialAdOpened\")");
                            }
                        });
                    }

                    @Override
                    public void onInterStitialAdLeftApplication() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onInterStitialAdLeftApplication");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onInterStitialAdLeftApplication\")");
                            }
                        });
                    }

                    @Override
                    public void onInterStitialAdClosed() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onInterStitialAdClosed");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onInterStitialAdClosed\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewardedVideoAdLoaded");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoAdLoaded\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewardedVideoAdOpened");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoAdOpened\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewardedVideoStarted");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoStarted\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewardedVideoAdClosed");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoAdClosed\")");
                            }
                        });
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewarded");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewarded\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewardedVideoAdLeftApplication");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoAdLeftApplication\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error code is not passed on; the script side sees only the
                                // event name.
                                Log.e("AdmobPlugin", "onRewardedVideoAdFailedToLoad");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoAdFailedToLoad\")");
                            }
                        });
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onRewardedVideoCompleted");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onRewardedVideoCompleted\")");
                            }
                        });
                    }

                    @Override
                    public void onBannerAdLoaded() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onBannerAdLoaded");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onBannerAdLoaded\")");
                            }
                        });
                    }

                    @Override
                    public void onBannerAdFailedToLoad() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onBannerAdFailedToLoad");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onBannerAdFailedToLoad\")");
                            }
                        });
                    }

                    @Override
                    public void onBannerAdOpened() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onBannerAdOpened");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onBannerAdOpened\")");
                            }
                        });
                    }

                    @Override
                    public void onBannerAdLeftApplication() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onBannervAdLeftApplication");
                                // The event name is spelled "Bannerv", and the script side must
                                // match it exactly.
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onBannervAdLeftApplication\")");
                            }
                        });
                    }

                    @Override
                    public void onBannerAdClosed() {
                        context.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("AdmobPlugin", "onBannerAdClosed");
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction + "(\"" + callbackUUID + "\", 1, \"onBannerAdClosed\")");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The choice between a personalized and a non-personalized request happens inside the
     * controller. The outcome arrives later as onInterStitialAdLoaded or
     * onInterStitialAdFailedToLoad.
     */
    public static void loadInterStitialAd() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.loadInterStitialAd();
            }
        });
    }

    /**
     * The rewarded ad unit id is passed on each call, whereas the interstitial and banner ids are
     * fixed once in init. It is declared final so the runnable can capture it.
     */
    public static void loadRewardedVideoAd(final String adUnitID) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.loadRewardedVideoAd(adUnitID);
            }
        });
    }

    /**
     * The banner request also goes through the controller's consent check. The result comes back
     * as onBannerAdLoaded or onBannerAdFailedToLoad.
     */
    public static void loadBannerAd() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.loadBannerAd();
            }
        });
    }

    /**
     * The controller shows the ad only if it has finished loading. If it has not, no event is sent
     * back, so scripts should wait for onInterStitialAdLoaded first.
     */
    public static void showInterStitialAd() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.showInterStitialAd();
            }
        });
    }

    /**
     * Does nothing visible when no rewarded video is loaded yet; the script side then receives no
     * event at all.
     */
    public static void showRewardedVideoAd() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.showRewardedVideoAd();
            }
        });
    }

    /**
     * Only changes visibility and enabled state, so a banner that is already loaded keeps its ad
     * while hidden.
     */
    public static void showBanner() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.showBanner();
            }
        });
    }

    /**
     * Posted to the UI thread because changing view visibility from the GL thread is not allowed
     * on Android.
     */
    public static void hideBanner() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adsController.hideBanner();
            }
        });
    }
}
