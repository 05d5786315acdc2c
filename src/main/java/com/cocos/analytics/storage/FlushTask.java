package com.cocos.analytics.storage;

/**
 * 将等待中的事件写入数据库
 */
final class FlushTask implements Runnable {
    private final EventQueue queue;

    FlushTask(EventQueue queue) {
        this.queue = queue;
    }

    public void run() {
        // As in checkAndUploadLog: opening is tried first, and while the database is not open
        // nothing is flushed, so the events stay in memory.
        if (!EventDatabase.isOpen()) {
            EventDatabase.open();
        }
        if (EventDatabase.isOpen()) {
            queue.flushPendingEvents();
        }
    }
}
