/*
 * Checks UGSDK's thumbnail download and WebSocket's HTTP helpers against a local MockWebServer,
 * reading results from the scripts sent to the engine. Success calls back 1 with either a cached
 * file path or a Base64-encoded body. Failure calls back -1, or gives no callback when no id was
 * passed. The last test reads request sequence numbers to check that failed answers leave the
 * connection reusable.
 */
package ug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import fun.logic.game.bigtwo.android.WebSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;

public class DownloadTest extends AppTest {
    /**
     * A fresh server per test, answering requests in the order responses were enqueued.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void thumbnailIsSavedAsPngInTheCache() throws Exception {
        // A 4x4 red bitmap encoded as PNG serves as the avatar body.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        String url = server.url("/avatar.png").toString();
        UGSDK.getThumbnail("onThumb", "t1", url);
        // The expected name is the MD5 of the whole URL plus .png in the cache directory.
        File file = new File(activity.getCacheDir(), UGSDK.MD5(url) + ".png");
        assertEquals("onThumb(\"t1\", 1, \"" + file.getAbsolutePath() + "\")", awaitEval("onThumb"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void failedDownloadCallsBackMinusOne() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        UGSDK.getThumbnail("onThumb", "t2", server.url("/missing.png").toString());
        assertEquals("onThumb(\"t2\", -1)", awaitEval("onThumb"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 status makes downloadBytes return null instead of a body.
        assertNull(UGSDK.downloadBytes(server.url("/broken").toString()));
    }

    @Test
    public void httpHelpersCallBackWithTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        WebSocket.get(server.url("/news").toString(), "g1");
        // The body "hello" comes back Base64-encoded under the callback id "g1".
        assertEquals("cc.ug.Plugin.callback(\"g1\", 1, \"aGVsbG8=\")", awaitEval("\"g1\""));
        server.enqueue(new MockResponse().setBody("ok"));
        WebSocket.post(server.url("/score").toString(), "{\"user\":\"ann\"}", "p1");
        assertEquals("cc.ug.Plugin.callback(\"p1\", 1, \"b2s=\")", awaitEval("\"p1\""));
        // The first request is the GET. The second is the POST, whose JSON object arrives as a
        // form-encoded body.
        server.takeRequest();
        assertEquals("user=ann", server.takeRequest().getBody().readUtf8());
        server.enqueue(new MockResponse());
        WebSocket.isHostAvailable(server.url("/").toString().replace("http://", "ws://"), "h1");
        assertEquals("cc.ug.Plugin.callback(\"h1\", 1, \"\")", awaitEval("\"h1\""));
        assertEquals("Big Two", WebSocket.decodeBase64("QmlnIFR3bw=="));
    }

    @Test
    public void httpFailuresCallBackMinusOneOrNothingAndFreeTheConnection() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        WebSocket.get(server.url("/gone").toString(), "g2");
        assertEquals("cc.ug.Plugin.callback(\"g2\", -1, \"\")", awaitEval("\"g2\""));
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        WebSocket.isHostAvailable(server.url("/").toString(), "h2");
        assertEquals("cc.ug.Plugin.callback(\"h2\", -1, \"\")", awaitEval("\"h2\""));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        // A null callback id means this failed POST posts no script, so only two scripts are
        // counted below.
        WebSocket.post(server.url("/log").toString(), "{\"a\":\"1\"}", null);
        // Each unread answer is closed, so every request reuses the one connection.
        for (int i = 0; i < 3; i++) {
            assertEquals(i, server.takeRequest().getSequenceNumber());
        }
        // The wait and looper run give the POST's failure time to post anything it would, before
        // the count.
        Thread.sleep(200);
        idle();
        assertEquals(2, evals().size());
        server.enqueue(new MockResponse().setBody("up"));
        WebSocket.isHostAvailable(server.url("/").toString(), "h3");
        awaitEval("\"h3\"");
        // Sequence number 3 marks a fourth request on that same connection.
        assertEquals(3, server.takeRequest().getSequenceNumber());
    }
}
