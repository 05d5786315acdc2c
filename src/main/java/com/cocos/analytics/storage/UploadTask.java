/*
 * Reads up to 100 of the oldest rows from EventDatabase, keeping the largest id seen, parses each
 * blob as UTF-8 JSON and posts them as one array to the agent's upload address. Only an OkHttp
 * success deletes the rows up to that id, so an IOException leaves them for a later run. The
 * constructor ignores its queue, and the client and media type are static, so every run reuses one
 * client.
 */
package com.cocos.analytics.storage;

import android.database.Cursor;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传任务：把数据库中最早的记录作为一个 JSON 数组发送到上传地址，收到 2xx 后删除这些记录
 */
final class UploadTask implements Runnable {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    UploadTask(EventQueue queue) {
    }

    public void run() {
        String url = CAAgent.sharedInstance().getUploadUrl();
        if (url == null) {
            Logger.error("upload, no upload url set");
            return;
        }
        JSONArray records = new JSONArray();
        // Stays -1 when the cursor is empty; the check below then skips the request.
        long maxId = -1;
        Cursor cursor = EventDatabase.query(100);
        try {
            while (cursor.moveToNext()) {
                // Rows come in id order, so the last row read holds the largest id; for example,
                // ids 4, 5 and 9 leave maxId at 9.
                maxId = cursor.getLong(0);
                try {
                    records.put(new JSONObject(new String(cursor.getBlob(1), Charset.forName("UTF-8"))));
                } catch (JSONException e) {
                    // An unreadable record is not sent but is deleted with the batch.
                    Logger.printException(e);
                }
            }
        } finally {
            // Closed before the network call, so the cursor is not held during the upload.
            cursor.close();
        }
        if (maxId < 0) {
            return;
        }

        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, records.toString())).build();
        // The try-with-resources block closes the response whatever the outcome.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                EventDatabase.deleteUpTo(maxId);
                Logger.debug("upload, sent " + records.length() + " events");
            } else {
                // The records stay for the next check.
                Logger.error("upload, answer " + response.code());
            }
        } catch (IOException e) {
            Logger.printException(e);
        }
    }
}
