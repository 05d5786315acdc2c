/*
 * Buffers analytics events in an in-memory JSON array and moves them into EventDatabase as
 * "userEvent" records, with one scheduler thread for periodic tasks and flushes and a separate
 * single thread for uploads. add appends under a shared lock and queues a FlushTask on the
 * scheduler, and flushPendingEvents drains the array into the database and swaps in a fresh one.
 * checkAndUploadLog opens the database if needed, flushes, and submits an UploadTask only when
 * records exist and no earlier upload is still running. destroy flushes on the calling thread,
 * then nulls the array so later add and flush calls return at once, and shuts both executors down.
 */
package com.cocos.analytics.storage;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.Event;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 事件队列类，所有的操作基本都是在工作线程中进行
 */
public final class EventQueue {
    /**
     * Static, so every EventQueue shares it; add and flushPendingEvents both hold it, so no event
     * can be put between the flush loop and the array being replaced, where it would be lost.
     */
    private static final Object eventLock = new Object();

    /**
     * One thread runs both periodic tasks and every FlushTask from add, so none of them overlap
     * each other.
     */
    private ScheduledExecutorService scheduler = null;

    /**
     * uploadTask keeps the last submitted upload so checkAndUploadLog can tell, through isDone,
     * whether one is still running.
     */
    ExecutorService uploadExecutor = null;
    Future<?> uploadTask = null;
    private JSONArray pendingEvents = new JSONArray();

    /**
     * Starts off, so sendHeartbeat adds nothing until startHeartbeat is called.
     */
    boolean heartbeatEnabled = false;

    public EventQueue() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With a fixed delay, each run starts 30 s after the previous one ends, so a slow check
        // never runs twice at once.
        scheduler.scheduleWithFixedDelay(new CheckUploadTask(this), 30, 30, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60, 60, TimeUnit.SECONDS);

        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 检查数据库，写入等待中的事件，有记录且没有正在进行的上传时提交上传任务
     */
    static void checkAndUploadLog(EventQueue queue) {
        Logger.debug("checkAndUploadLog");
        if (!EventDatabase.isOpen()) {
            EventDatabase.open();
        }
        if (!EventDatabase.isOpen()) {
            Logger.error("checkAndUploadLog, database is not open!");
        } else {
            queue.flushPendingEvents();
            // An upload is submitted only when both hold: e.g. 5 stored records and a finished or
            // absent task gives a new task; 5 records while the last task still runs gives none.
            if (EventDatabase.getRecordCount() != 0 && (queue.uploadTask == null || queue.uploadTask.isDone())) {
                queue.uploadTask = queue.uploadExecutor.submit(new UploadTask(queue));
            }
        }
    }

    /**
     * 数据库操作
     */
    private synchronized void saveToDatabase(String name, String cnt) {
        // The database is not opened here; when it is closed, the record is logged and dropped.
        if (!EventDatabase.isOpen()) {
            Logger.error("addRecordToDataBase, database init failed!");
            return;
        }

        EventDatabase.insert(name, toUtf8Bytes(cnt));
    }

    /**
     * Returns null for null text; the catch is never reached in practice, since every Java
     * platform supports UTF-8.
     */
    private static byte[] toUtf8Bytes(String text) {
        byte[] bytes = null;
        try {
            if (text != null) {
                bytes = text.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        return bytes;
    }

    /**
     * 心跳开启时，添加一个心跳事件
     */
    static void sendHeartbeat(EventQueue queue) {
        if (queue.heartbeatEnabled) {
            Logger.debug("send heartbeat event");
            // With no context from CAAgent, the heartbeat for this tick is skipped.
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                queue.add(new HeartbeatEvent(context));
            }
        }
    }

    /**
     * 将等待内存队列中的事件写入数据库
     */
    final void flushPendingEvents() {
        // Null only after destroy, so a flush after shutdown does nothing.
        if (pendingEvents == null) {
            return;
        }

        synchronized (eventLock) {
            for (int i = 0; i < pendingEvents.length(); ++i) {
                // An element that cannot be read is logged and skipped, and the rest are still
                // saved.
                try {
                    saveToDatabase("userEvent", pendingEvents.get(i).toString());
                } catch (JSONException e) {
                    Logger.printException(e);
                }
            }
            // A new array replaces the old one after all its elements were written, so each event
            // is saved once.
            pendingEvents = new JSONArray();
        }
    }

    public final void destroy() {
        Logger.debug("destroy...");

        // FlushTask opens the database first, so events added before it was opened are kept.
        new FlushTask(this).run();
        // The queue takes no more events, and its scheduler and upload threads end.
        pendingEvents = null;
        // shutdown lets queued tasks finish but takes no new ones; add has already stopped
        // queueing FlushTask because pendingEvents is null.
        scheduler.shutdown();
        uploadExecutor.shutdown();
    }

    public final void add(Event event) {
        if (pendingEvents == null) {
            return;
        }

        synchronized (eventLock) {
            pendingEvents.put(event.toJson());
            // One FlushTask is queued per added event; a later one finds the array already emptied
            // and writes nothing more.
            scheduler.execute(new FlushTask(this));
        }
    }

    public final void stopHeartbeat() {
        heartbeatEnabled = false;
    }

    public final void startHeartbeat() {
        heartbeatEnabled = true;
    }
}
