package com.cocos.analytics;

import android.content.Context;

/**
 * 统计代理单例，保存应用的 Context 和事件上传地址
 */
public final class CAAgent {
    private static final CAAgent instance = new CAAgent();

    private volatile Context context = null;
    private volatile String uploadUrl = null;

    public static CAAgent sharedInstance() {
        return instance;
    }

    /**
     * Sets the context the event database lives on and the address UploadTask posts events to.
     */
    public void init(Context context, String uploadUrl) {
        this.context = context.getApplicationContext();
        this.uploadUrl = uploadUrl;
    }

    public Context getContext() {
        return context;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
