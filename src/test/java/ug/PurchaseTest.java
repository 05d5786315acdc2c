/*
 * Tests in-app purchases against the UnpaidBillingService that AppTest binds, feeding store
 * replies to the activity under request code 1001. A successful reply is written to a file in the
 * files directory, named from the developer payload, and its path is called back. A cancelled
 * reply calls back -1 with "cancel".
 */
package ug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PurchaseTest extends AppTest {
    /**
     * Builds a store reply with response code 0, signature "sig" and purchase data whose
     * developerPayload is the given value.
     */
    private static Intent reply(String payload) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins\",\"developerPayload\":\"" + payload + "\"}");
    }

    @Test
    public void storeReplyIsKeptAndCalledBack() throws Exception {
        assertNotNull(UGSDK.mService);
        assertEquals("[]", UGSDK.getPurchasedItem());
        UGSDK.purchase("onBuy", "p1", "coins", "coins");
        // No purchase screen is started here, so replies are fed in through callOnActivityResult.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        UGSDK.consume("token");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, reply("coins"));
        File file = new File(activity.getFilesDir(), "coins.txt");
        assertEquals("onBuy(\"p1\", 1, \"" + file.getAbsolutePath() + "\")", awaitEval("onBuy"));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"dataSignature\":\"sig\""));
    }

    @Test
    public void cancelledOrEscapingRepliesWriteNothing() throws Exception {
        UGSDK.purchase("onBuy", "p1", "coins", "coins");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertEquals("onBuy(\"p1\", -1, \"cancel\")", awaitEval("onBuy"));
        // A payload with a parent-directory part yields an empty path in the callback and no file
        // outside the files directory.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, reply("../escape"));
        assertEquals("onBuy(\"p1\", 1, \"\")", awaitEval("onBuy(\"p1\", 1"));
        assertFalse(new File(activity.getFilesDir().getParentFile(), "escape.txt").exists());
    }
}
