/*
 * Checks that Evaluator, once it has loaded a key table, reports for a list of card values the
 * table entries whose key equals the sum of some r of those values.
 */
package fun.logic.game.bigtwo.android;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.json.JSONArray;
import org.junit.Test;

import ug.AppTest;

public class EvaluatorTest extends AppTest {
    private static JSONArray hands(String cid) throws Exception {
        String script = awaitEval("\"" + cid + "\"");
        // The hand list is the final quoted argument of the callback script, Base64 of UTF-8 JSON,
        // cut out between the last ", \"" and the closing two characters.
        String b64 = script.substring(script.lastIndexOf(", \"") + 3, script.length() - 2);
        return new JSONArray(new String(Base64.decode(b64, Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void findsTheHandsWhoseCardsSumToATableKey() throws Exception {
        // combos is static and is cleared so that earlier runs leave nothing behind.
        Evaluator.combos.clear();
        // A large table, asked at once: the hands are looked up only after init has loaded it all.
        StringBuilder table = new StringBuilder("{");
        for (int key = 1000; key < 40000; key++) {
            table.append('"').append(key).append("\":{},");
        }
        Evaluator.init(table + "\"43\":{\"hand\":\"low\"},\"540\":{\"hand\":\"high\"},\"3\":{\"hand\":\"single\"}}");
        // With r of 2 the pair sums are 43, 503 and 540; 43 and 540 are keys and 503 is not, so
        // two hands come back in that order, and the single-card key 3 is never matched.
        Evaluator.getHands("[3, 40, 500]", 2, "h1");
        JSONArray found = hands("h1");
        assertEquals(2, found.length());
        assertEquals("low", found.getJSONObject(0).getString("hand"));
        assertEquals("high", found.getJSONObject(1).getString("hand"));
        Evaluator.getHands("[1, 5]", 2, "h2");
        assertEquals(0, hands("h2").length());
    }
}
