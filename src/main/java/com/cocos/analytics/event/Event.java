/*
 * Holds an analytics event's name and the wall-clock moment it was made, and renders both as one
 * JSON object.
 */
package com.cocos.analytics.event;

import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件：名称和创建时间
 */
public class Event {
    private final String name;
    /**
     * Set once at construction, so the time is when the event was created, not when it is stored
     * or sent.
     */
    private final long time = System.currentTimeMillis();

    public Event(String name) {
        this.name = name;
    }

    /**
     * Returns {"name": name, "time": creation time in milliseconds since the epoch}.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("time", time);
        } catch (JSONException e) {
            Logger.printException(e);
        }
        return json;
    }
}
