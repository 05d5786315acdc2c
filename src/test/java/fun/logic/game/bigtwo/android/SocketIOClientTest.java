/*
 * Runs a local netty-socketio server on a free port and checks SocketIOClient against it. Connect
 * and disconnect must be reported to the engine as scripts. An incoming message must be held under
 * a key that can be read once. A pull's acknowledgement must come back through a callback that
 * carries its key. A second connect must leave the server with one client.
 */
package fun.logic.game.bigtwo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ug.AppTest;

public class SocketIOClientTest extends AppTest {
    private static SocketIOServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        // Opening and closing a socket on port 0 finds a free port for the server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        url = "127.0.0.1:" + config.getPort() + "/ws";
        server = new SocketIOServer(config);
        server.addEventListener("pull", String.class, (client, data, ack) -> ack.sendAckData("got " + data));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Takes the 36 characters that end two before the script's end, inside its final quoted
     * argument.
     */
    private static String key(String script) {
        return script.substring(script.length() - 38, script.length() - 2);
    }

    @Test
    public void linkParksMessagesAndPullAnswers() throws Exception {
        SocketIOClient.connect("ws://" + url);
        awaitEval("cc.ugio.connect()");
        assertTrue(SocketIOClient.isConnected());
        server.getBroadcastOperations().sendEvent("message", Collections.singletonMap("seat", 2));
        String uid = key(awaitEval("cc.ugio.message(\""));
        assertEquals("{\"seat\":2}", SocketIOClient.getmessage(uid));
        // A second read gives an empty string, because each held message is handed out once.
        assertEquals("", SocketIOClient.getmessage(uid));
        SocketIOClient.pull("{\"n\":1}", "c1");
        String cb = awaitEval("\"c1\"");
        // The callback carries the key of the stored acknowledgement, not the reply itself.
        assertEquals("cc.ug.Plugin.callback(\"c1\", 1, \"" + key(cb) + "\")", cb);
        assertEquals("got {\"n\":1}", SocketIOClient.getmessage(key(cb)));
        SocketIOClient.disconnect();
        assertFalse(SocketIOClient.isConnected());
        awaitEval("cc.ugio.disconnect()");
    }

    @Test
    public void newConnectDropsTheOldSocket() throws Exception {
        SocketIOClient.connect("ws://" + url);
        awaitEval("cc.ugio.connect()");
        SocketIOClient.connect("ws://" + url);
        // Waits up to 500 rounds of 20 ms until connect has been evaluated twice and the server
        // counts one client.
        for (int i = 0; i < 500 && (evals().lastIndexOf("cc.ugio.connect()") == evals().indexOf("cc.ugio.connect()")
                || server.getAllClients().size() != 1); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(evals().contains("cc.ugio.disconnect()"));
        assertEquals(1, server.getAllClients().size());
        SocketIOClient.disconnect();
    }
}
