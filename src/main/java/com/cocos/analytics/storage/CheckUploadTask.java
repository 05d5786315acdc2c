/*
 * Runnable that hands its queue to EventQueue.checkAndUploadLog each time it runs, so the check
 * can be scheduled.
 */
package com.cocos.analytics.storage;

/**
 * 定时检查并上传数据库中的事件
 */
final class CheckUploadTask implements Runnable {
    private final EventQueue queue;

    CheckUploadTask(EventQueue queue) {
        this.queue = queue;
    }

    public void run() {
        EventQueue.checkAndUploadLog(queue);
    }
}
