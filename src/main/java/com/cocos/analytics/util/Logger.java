/*
 * Writes debug, error and exception messages to the Android log under one tag, and attaches the
 * stack trace for exceptions.
 */
package com.cocos.analytics.util;

import android.util.Log;

/**
 * 统计模块的日志输出，统一使用一个 tag
 */
public final class Logger {
    private static final String TAG = "CocosAnalytics";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void printException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
