/*
 * Bridges game script calls to the GameAnalytics SDK on Android. init queues its setup on one
 * background thread: it parses two JSON string arrays into the currency and item-type lists, sets
 * logging, the build name and the keys, and then turns on manual session handling. onDestroy ends
 * the session. The other static methods send events to the library directly on the caller's
 * thread, not through that queue, so nothing here orders them after the queued init.
 */
package ug.cocos.gameanalytics;

import android.util.Log;

import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import ug.UGSDK;
import ug.UGSDKPlugin;

public class UGGameAnalytics extends UGSDKPlugin {
    /**
     * There is one worker thread, so repeated init calls run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService pool = Executors.newSingleThreadExecutor();
    public static void init(final String key, final String secret, final String currencyJsonStr, final String itemsJsonStr, final boolean enableLog, final String version){
        pool.submit(new Runnable() {
            public void run() {

                try {
                    String[] currency = null;

                    // A malformed currency string leaves currency null, which skips the currency
                    // setup below instead of stopping init. For example, ["gold","gems"] yields
                    // {"gold", "gems"}.
                    try {
                        JSONArray array = new JSONArray(currencyJsonStr);
                        currency = new String[array.length()];
                        for (int i=0;i<array.length();i++){
                            currency[i] = array.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String[] items = null;

                    // The item types are parsed the same way, and a parse failure here skips only
                    // the item-type setup.
                    try {
                        JSONArray array = new JSONArray(itemsJsonStr);
                        items = new String[array.length()];
                        for (int i=0;i<array.length();i++){
                            items[i] = array.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GameAnalytics.setEnabledInfoLog(enableLog);
                    GameAnalytics.setEnabledVerboseLog(enableLog);
                    if(currency != null){
                        GameAnalytics.configureAvailableResourceCurrencies(currency);
                    }
                    if(items != null) {
                        GameAnalytics.configureAvailableResourceItemTypes(items);
                    }
                    // A version of "1.2.0" gives the build name "android 1.2.0".
                    GameAnalytics.configureBuild("android " + version);
                    GameAnalytics.initializeWithGameKey(UGSDK.context, key, secret);
                    // With manual handling, sessions are ended explicitly, as onDestroy does.
                    GameAnalytics.setEnabledManualSessionHandling(true);
                }catch(Exception e){
                    Log.e("jsb","error",e);
                }
                Log.e("jsb","init complete2");
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        GameAnalytics.endSession();
    }
    public static void setUserID(String userID){
        GameAnalytics.configureUserId(userID);
    }
    public static void trackPurchase(String currency, int amount, String itemType, String itemId, String cartType, String receipt, String signature){
        // The store is fixed to "google_play", while the receipt and signature are passed through
        // unchanged.
        GameAnalytics.addBusinessEventWithCurrency(currency,amount,itemType,itemId,cartType,receipt,"google_play", signature);
    }
    public static void earn(String currency,float amount,String itemType,String itemID){
        // Source records the amount as gained; spend sends the same fields as Sink.
        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Source,currency,amount,itemType,itemID);
    }
    public static void spend(String currency,float amount,String itemType,String itemID){
        GameAnalytics.addResourceEventWithFlowType(GAResourceFlowType.Sink,currency,amount,itemType,itemID);
    }
    public static void startProgression(String progression1,String progression2,String progression3){
        // A start event carries no score; the fail and complete events send the same three tiers
        // plus a score.
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, progression1, progression2, progression3);
    }
    public static void failedProgression(String progression1,String progression2,String progression3,float score){
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail, progression1, progression2, progression3, score);
    }
    public static void completeProgression(String progression1,String progression2,String progression3,float score){
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, progression1, progression2, progression3, score);
    }
    public static void customEvent(String key, float value){
        // The key is sent as a design event id with the float value attached.
        GameAnalytics.addDesignEventWithEventId(key,value);
    }
    public static void trackError(String msg){
        // Every tracked error is sent with Error severity.
        GameAnalytics.addErrorEventWithSeverity(GAErrorSeverity.Error, msg);
    }
}
