/*
 * Runnable that calls EventQueue.sendHeartbeat with its queue whenever run, so heartbeats can be
 * scheduled.
 */
package com.cocos.analytics.storage;

/**
 * 定时发送心跳事件
 */
final class HeartbeatTask implements Runnable {
    private final EventQueue queue;

    HeartbeatTask(EventQueue queue) {
        this.queue = queue;
    }

    public void run() {
        EventQueue.sendHeartbeat(queue);
    }
}
