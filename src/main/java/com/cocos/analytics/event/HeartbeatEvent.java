/*
 * A fixed-name heartbeat event; the constructor never reads its context argument.
 */
package com.cocos.analytics.event;

import android.content.Context;

/**
 * 心跳事件；context 由调用方传入，事件内容只有名称和时间
 */
public class HeartbeatEvent extends Event {
    public HeartbeatEvent(Context context) {
        super("heartbeat");
    }
}
