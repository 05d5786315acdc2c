/*
 * Plays the server side of a WebSocket with MockWebServer to check the WebSocket bridge. After
 * opening, the client must ask for compression, send deflated frames, inflate deflated replies,
 * pass plain text through, and hand out each message once by key. Dispose must close with "user
 * disconnect", drop the unread message and stop later frames from reaching the engine. Opening a
 * second socket must dispose the first. Network state must follow the connectivity service.
 */
package fun.logic.game.bigtwo.android;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.Response;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;

import ug.AppTest;

public class WebSocketTest extends AppTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Everything the server side sees, in arrival order: the socket on open, text, binary frames
     * and close reasons, so the tests can poll one queue for each step.
     */
    private final BlockingQueue<Object> frames = new LinkedBlockingQueue<>();
    /**
     * Released once for each socket that has fully closed, so a test can wait for several closes.
     */
    private final Semaphore closed = new Semaphore(0);
    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(okhttp3.WebSocket ws, Response response) {
            frames.add(ws);
        }

        @Override
        public void onMessage(okhttp3.WebSocket ws, String text) {
            frames.add(text);
        }

        @Override
        public void onMessage(okhttp3.WebSocket ws, ByteString bytes) {
            frames.add(bytes);
        }

        @Override
        public void onClosing(okhttp3.WebSocket ws, int code, String reason) {
            frames.add(reason);
        }

        @Override
        public void onClosed(okhttp3.WebSocket ws, int code, String reason) {
            closed.release();
        }
    };

    private String open() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(listener));
        // MockWebServer gives an http URL; replacing http with ws gives the WebSocket scheme.
        String id = WebSocket.createWebsocket(server.url("/ws").toString().replace("http", "ws"));
        awaitEval("cc.ws.onopen(\"" + id + "\")");
        return id;
    }

    private String nextKey(int count) throws Exception {
        // Waits until a script exists at index count, then takes the 36-character key just before
        // the closing quote and parenthesis.
        for (int i = 0; i < 500 && evals().size() <= count; i++) {
            idle();
            Thread.sleep(20);
        }
        String script = evals().get(count);
        assertTrue(script, script.startsWith("cc.ws.onmessage(\""));
        return script.substring(script.length() - 38, script.length() - 2);
    }

    private static ByteString deflate(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(text.getBytes("UTF-8"));
        }
        return ByteString.of(out.toByteArray());
    }

    @Test
    public void socketTradesDeflatedFramesAndDropsAfterDispose() throws Exception {
        String id = open();
        // Scripts before this index came from opening; later messages are counted from here.
        int n = evals().size();
        okhttp3.WebSocket peer = (okhttp3.WebSocket) frames.poll(5, SECONDS);
        // The client's first text frame must be the compress request.
        assertEquals("{\"topic\":\"compress\"}", frames.poll(5, SECONDS));
        WebSocket.sendMessage(id, "play 3♦");
        // Outgoing text arrives as a binary frame that inflates back to the UTF-8 text.
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(((ByteString) frames.poll(5, SECONDS)).toByteArray()));
        assertEquals("play 3♦", new String(in.readAllBytes(), "UTF-8"));
        peer.send(deflate("deal ♠A"));
        String key = nextKey(n);
        assertEquals("deal ♠A", WebSocket.retrieveMessage(key));
        assertEquals("", WebSocket.retrieveMessage(key));
        // A text frame is passed on as it is, without inflating.
        peer.send("raw");
        assertEquals("raw", WebSocket.retrieveMessage(nextKey(n + 1)));
        peer.send("unread");
        key = nextKey(n + 2);
        WebSocket.dispose(id);
        assertEquals("user disconnect", frames.poll(5, SECONDS));
        Field f = WebSocket.class.getDeclaredField("pendingMessage");
        f.setAccessible(true);
        // Removal of the unread message may happen after dispose returns, so the test polls the
        // static map until the key is gone.
        for (int i = 0; i < 500 && ((Map<?, ?>) f.get(null)).containsKey(key); i++) {
            Thread.sleep(10);
        }
        assertEquals("", WebSocket.retrieveMessage(key));
        peer.send(deflate("late"));
        peer.close(1000, null);
        awaitEval("cc.ws.onclose(\"" + id + "\")");
        // n + 4 counts the three onmessage scripts and the onclose, so the deflated frame sent
        // after dispose added none.
        assertEquals(n + 4, evals().size());
        assertTrue(closed.tryAcquire(5, SECONDS));
    }

    @Test
    public void newSocketDisposesTheOthers() throws Exception {
        open();
        okhttp3.WebSocket peer = (okhttp3.WebSocket) frames.poll(5, SECONDS);
        frames.poll(5, SECONDS);
        String second = open();
        okhttp3.WebSocket other = null;
        boolean disposed = false;
        // Three frames arrive in no fixed order: the first socket's close reason, the new socket
        // and its compress request.
        for (int i = 0; i < 3; i++) {
            Object frame = frames.poll(5, SECONDS);
            disposed |= "user disconnect".equals(frame);
            other = frame instanceof okhttp3.WebSocket ? (okhttp3.WebSocket) frame : other;
        }
        assertTrue(disposed);
        peer.close(1000, null);
        WebSocket.dispose(second);
        assertEquals("user disconnect", frames.poll(5, SECONDS));
        other.close(1000, null);
        // Two releases are needed, one for each socket.
        assertTrue(closed.tryAcquire(2, 5, SECONDS));
        assertTrue(WebSocket.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check reports false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(WebSocket.isNetworkConnected());
    }
}
