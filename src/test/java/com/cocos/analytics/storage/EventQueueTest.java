/*
 * Tests the storage path against a MockWebServer. Events added to an EventQueue must reach the
 * database. An upload must post them and delete only what it sent. Heartbeats must be stored only
 * after startHeartbeat. Before each test the static database handle is reset and the agent is
 * pointed at the server, so nothing carries over from an earlier test.
 */
package com.cocos.analytics.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.Event;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import ug.AppTest;

public class EventQueueTest extends AppTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    private EventQueue queue;

    @Before
    public void startQueue() throws Exception {
        // EventDatabase.db is static; without this, a handle opened by an earlier test would be
        // reused.
        setStatic(EventDatabase.class, "db", null);
        CAAgent.sharedInstance().init(activity, server.url("/events").toString());
        queue = new EventQueue();
    }

    /**
     * Polls every 20 ms for up to 500 rounds, about ten seconds, because the count may change
     * after add returns.
     */
    private static void awaitRecords(long count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (EventDatabase.isOpen() && EventDatabase.getRecordCount() == count) {
                return;
            }
            Thread.sleep(20);
        }
        fail("records never became " + count);
    }

    private void upload() throws Exception {
        EventQueue.checkAndUploadLog(queue);
        // Waits on the upload future, so the post and any deletion have finished before the test
        // asserts.
        queue.uploadTask.get();
    }

    @Test
    public void storedEventsAreUploadedAndDeleted() throws Exception {
        queue.add(new Event("login"));
        queue.add(new Event("win"));
        awaitRecords(2);
        server.enqueue(new MockResponse());
        upload();
        JSONArray sent = new JSONArray(server.takeRequest().getBody().readUtf8());
        assertEquals("win", sent.getJSONObject(1).getString("name"));
        awaitRecords(0);
    }

    @Test
    public void failedUploadKeepsRecordsAndSuccessDeletesOnlyThoseSent() throws Exception {
        queue.add(new Event("login"));
        awaitRecords(1);
        server.enqueue(new MockResponse().setResponseCode(500));
        upload();
        awaitRecords(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // This row is inserted while the request is in flight, so it gets an id above
                // maxId and survives the delete; one row remains.
                EventDatabase.insert("userEvent", "{\"name\":\"late\"}".getBytes());
                return new MockResponse();
            }
        });
        upload();
        awaitRecords(1);
    }

    @Test
    public void heartbeatIsQueuedOnlyWhileOn() throws Exception {
        queue.add(new Event("login"));
        awaitRecords(1);
        EventQueue.sendHeartbeat(queue);
        // Heartbeat is still off here, so flushing leaves the single login row.
        queue.flushPendingEvents();
        awaitRecords(1);
        queue.startHeartbeat();
        EventQueue.sendHeartbeat(queue);
        // After destroy, the heartbeat sent once the heartbeat is started must be stored, making
        // two rows.
        queue.destroy();
        awaitRecords(2);
    }
}
