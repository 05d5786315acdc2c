/*
 * Runs UGGameAnalytics against the GameAnalytics stub and reads back the events the stub logs
 * under its tag, one JSON line each. The tests check which events are kept, their order, and the
 * fields that are added to them. Each test first resets the stub's statics to uninitialised. It
 * then calls init, which waits for UGGameAnalytics' private executor.
 */
package ug.cocos.gameanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.sdk.GameAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ug.AppTest;

public class UGGameAnalyticsTest extends AppTest {
    @Before
    public void uninitialised() throws Exception {
        // The stub keeps its configuration in static fields that live on between tests, so each
        // test starts uninitialised, with automatic sessions and with no user id.
        setStatic(GameAnalytics.class, "initialized", false);
        setStatic(GameAnalytics.class, "manualSessions", false);
        setStatic(GameAnalytics.class, "userId", null);
    }

    private static void init(String currencies) throws Exception {
        UGGameAnalytics.init("key", "secret", currencies, "[\"chips\"]", true, "1.2.0");
        // This blocks for at most 10 seconds, until an empty task submitted to the private pool
        // has run, so the test goes on only once the pool has reached it. A timeout throws and
        // fails the test.
        Field pool = UGGameAnalytics.class.getDeclaredField("pool");
        pool.setAccessible(true);
        ((ExecutorService) pool.get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    private static List<String> logged() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameAnalytics")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void eventsAreRecordedUntilSessionEndsOnDestroy() throws Exception {
        init("[\"gold\"]");
        UGGameAnalytics.setUserID("u1");
        UGGameAnalytics.trackPurchase("USD", 99, "gems", "pack1", "shop", "receipt", "sig");
        UGGameAnalytics.earn("gold", 10, "chips", "win");
        UGGameAnalytics.spend("gold", 5, "chips", "bet");
        UGGameAnalytics.startProgression("table", "1", "a");
        UGGameAnalytics.failedProgression("table", "1", "a", 3);
        UGGameAnalytics.completeProgression("table", "1", "a", 9);
        UGGameAnalytics.customEvent("hand:pair", 2);
        UGGameAnalytics.trackError("boom");
        // Destroying the activity must end the session. The stub records session_end only when
        // manual session handling was switched on.
        controller.pause().stop().destroy();
        StringBuilder kinds = new StringBuilder();
        JSONObject purchase = null;
        for (String line : logged()) {
            // Only JSON lines are events. Each one adds its kind plus its flow_type or status, and
            // optString gives "" when a field is absent. For example, resource with Source gives
            // resourceSource, while design gives just design.
            if (line.startsWith("{")) {
                JSONObject o = new JSONObject(line);
                // Keeps the first event, which is the purchase.
                purchase = purchase == null ? o : purchase;
                kinds.append(o.get("kind")).append(o.optString("flow_type")).append(o.optString("status")).append(' ');
            }
        }
        assertEquals("business resourceSource resourceSink progressionStart progressionFail progressionComplete "
                + "design error session_end ", kinds.toString());
        // The build is logged as "android 1.2.0", so UGGameAnalytics puts the platform before the
        // version passed to init. The user_id u1 shows that an id set after init still reaches
        // events.
        assertEquals("google_play android 1.2.0 u1",
                purchase.get("store") + " " + purchase.get("build") + " " + purchase.get("user_id"));
    }

    @Test
    public void eventsBeforeInitOrInUnknownCurrencyAreDropped() throws Exception {
        // customEvent becomes a design event, which the stub drops before init.
        UGGameAnalytics.customEvent("early", 1);
        init("[\"gold\"]");
        UGGameAnalytics.earn("gems", 10, "chips", "win");
        // Re-initialising with currencies that are not JSON still leaves gold usable. The final
        // log line is the spend, recorded as a Sink.
        init("not json");
        UGGameAnalytics.spend("gold", 1, "chips", "bet");
        List<String> log = logged();
        assertTrue(log.toString(), log.contains("dropped design event: not initialized"));
        assertTrue(log.toString(), log.contains("dropped resource event: currency gems or item type chips not configured"));
        assertTrue(log.toString(), log.get(log.size() - 1).contains("\"flow_type\":\"Sink\""));
    }
}
