// Stand-in for the GameAnalytics SDK, whose server can't be had: a small working replacement that
// keeps its configuration, checks each event and records it as one JSON line in the log (tag
// "GameAnalytics") instead of sending it.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    private static boolean infoLog;
    private static boolean verboseLog;
    private static boolean manualSessions;
    private static String[] currencies = new String[0];
    private static String[] itemTypes = new String[0];
    private static String build;
    private static String userId;
    private static volatile boolean initialized;

    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void setEnabledManualSessionHandling(boolean enabled) {
        manualSessions = enabled;
    }

    public static void configureAvailableResourceCurrencies(String[] values) {
        currencies = values;
    }

    public static void configureAvailableResourceItemTypes(String[] values) {
        itemTypes = values;
    }

    public static void configureBuild(String value) {
        build = value;
    }

    /**
     * Each record call reads userId, so an id configured after initialising appears in later
     * events. The GameAnalytics SDK instead ignores a user id configured once it is initialised.
     */
    public static void configureUserId(String value) {
        userId = value;
    }

    /** An empty key or secret is refused and leaves the SDK uninitialised. */
    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Log.w(TAG, "initialize refused: empty game key or secret key");
            return;
        }
        initialized = true;
        if (infoLog) {
            Log.i(TAG, "initialized, session started");
        }
        if (verboseLog) {
            Log.v(TAG, "build=" + build + " currencies=" + Arrays.toString(currencies)
                    + " itemTypes=" + Arrays.toString(itemTypes));
        }
    }

    /** Only a manually handled session can be ended. */
    public static void endSession() {
        if (manualSessions) {
            record("session_end");
        } else {
            Log.w(TAG, "endSession ignored: manual session handling is off");
        }
    }

    /**
     * Any currency string is recorded here, while the GameAnalytics SDK refuses one that is not
     * three capital letters.
     */
    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
        record("business", "currency", currency, "amount", amount, "item_type", itemType, "item_id", itemId,
                "cart_type", cartType, "receipt", receipt, "store", store, "signature", signature);
    }

    /** The currency and item type must be configured ones. */
    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, float amount,
                                                    String itemType, String itemId) {
        // The amount is not checked here, while the GameAnalytics SDK refuses a zero or negative
        // resource amount.
        if (initialized && !(Arrays.asList(currencies).contains(currency) && Arrays.asList(itemTypes).contains(itemType))) {
            Log.w(TAG, "dropped resource event: currency " + currency + " or item type " + itemType + " not configured");
            return;
        }
        record("resource", "flow_type", flowType, "currency", currency, "amount", amount, "item_type", itemType,
                "item_id", itemId);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01,
                                                                String progression02, String progression03) {
        record("progression", "status", status, "progression01", progression01, "progression02", progression02,
                "progression03", progression03);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01,
                                                                String progression02, String progression03, float score) {
        record("progression", "status", status, "progression01", progression01, "progression02", progression02,
                "progression03", progression03, "score", score);
    }

    public static void addDesignEventWithEventId(String eventId, float value) {
        record("design", "event_id", eventId, "value", value);
    }

    public static void addErrorEventWithSeverity(GAErrorSeverity severity, String message) {
        record("error", "severity", severity, "message", message);
    }

    /** Logs the event as {"kind":…, fields…, "build":…, "user_id":…}; nothing is recorded before init. */
    private static void record(String kind, Object... fields) {
        if (!initialized) {
            Log.w(TAG, "dropped " + kind + " event: not initialized");
            return;
        }
        try {
            JSONObject event = new JSONObject().put("kind", kind);
            for (int i = 0; i < fields.length; i += 2) {
                event.put((String) fields[i], fields[i + 1] == null ? JSONObject.NULL : fields[i + 1]);
            }
            event.put("build", build == null ? JSONObject.NULL : build);
            event.put("user_id", userId == null ? JSONObject.NULL : userId);
            Log.i(TAG, event.toString());
        } catch (JSONException e) {
            Log.w(TAG, "dropped " + kind + " event: " + e.getMessage());
        }
    }
}
