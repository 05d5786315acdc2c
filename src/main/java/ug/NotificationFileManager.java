/*
 * Keeps a record of scheduled notifications as a JSON array in notification.json under the app's
 * cache directory. Every change loads the whole array through getNotificationJsonArray, edits it
 * in memory and rewrites the entire file with saveNotificationJsonArray. Errors are logged and
 * swallowed rather than thrown. Readers get an empty array when the file is missing or unreadable,
 * and the remove methods return -1 or an empty list when nothing matches.
 */
package ug;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFileManager {

    /**
     * Appends a new entry without looking for an existing one with the same IDs, so repeating a
     * call stores a duplicate.
     */
    public static void createNotificationFile(Context context,  int notificationID, String eventID, String time,
                                              String titleMessage, String headerMessage, String message, boolean isShowWhenAppIsRunning) {

        try {

            JSONArray jsonArray = getNotificationJsonArray(context);

            JSONObject newJsonObject = new JSONObject();
            newJsonObject.put("notificationID", notificationID);
            newJsonObject.put("eventID", eventID);
            newJsonObject.put("time", time);
            newJsonObject.put("titleMessage", titleMessage);
            newJsonObject.put("headerMessage", headerMessage);
            newJsonObject.put("message", message);
            newJsonObject.put("isShowWhenAppIsRunning", isShowWhenAppIsRunning);

            jsonArray.put(newJsonObject);

            saveNotificationJsonArray(context, jsonArray);

        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }
    }

    /**
     * Replaces the file's contents with the array's text in the platform default charset; a failed
     * write is only logged.
     */
    private static void saveNotificationJsonArray(Context context, JSONArray jArray) {

        try {

            File file = new File(context.getCacheDir(), "notification.json");


            Log.i("path", file.getAbsolutePath());

            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jArray.toString().getBytes());
            }

        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }

    }

    /**
     * Reads the file in one pass into a buffer sized by available(), then parses it; a missing
     * file, a read error or invalid JSON all yield a new empty array.
     */
    public static synchronized JSONArray getNotificationJsonArray(Context context) {

        JSONArray jArray = null;

        try {
            File file = new File(context.getCacheDir(), "notification.json");

            if (file.exists()) {

                byte[] buffer;
                try (FileInputStream is = new FileInputStream(file)) {
                    int size = is.available();
                    buffer = new byte[size];
                    is.read(buffer);
                }
                String data = new String(buffer);
                Log.i("ugnotification", "got notificaion data " + data);
                jArray = new JSONArray(data);

            } else {
                Log.i("ugnotification", "can't read notification file its not exists!");
            }

        } catch (Exception e) {
            Log.e("jsb", "error", e);
        }

        if (jArray == null) {
            jArray = new JSONArray();
        }

        return jArray;
    }

    /**
     * Drops the entries that match both eventID and notificationID, and returns that ID if at
     * least one matched, otherwise -1. An entry lacking either key throws inside the loop, is
     * logged and is not copied, so it also disappears from the rewritten file.
     */
    public static int removeNotificationByID(Context context, String eventID, int notificationID) {

        int tempNotificationID = -1;

        JSONArray jsonArray = getNotificationJsonArray(context);

        JSONArray newAry = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json_data = jsonArray.getJSONObject(i);

                String tempEventID = json_data.getString("eventID");

                int nid = json_data.getInt("notificationID");

                if (tempEventID.equals(eventID) && nid == notificationID) {
                    tempNotificationID = notificationID;
                } else {
                    newAry.put(json_data);
                }

            } catch (Exception e) {
                Log.e("jsb", "error", e);
            }
        }

        Log.i("ugnotification", "After Remove:" + newAry.toString());

        // The file is rewritten even when nothing matched.
        saveNotificationJsonArray(context, newAry);

        return tempNotificationID;
    }

    /**
     * Collects the IDs of every entry with this eventID in file order; e.g. entries (a,1), (b,2),
     * (a,3) with eventID a return [1, 3] and leave only (b,2) saved.
     */
    public static ArrayList<Integer> removeNotificationByEventID(Context context, String eventID) {

        ArrayList<Integer>  notificationIDs = new ArrayList<>();

        JSONArray jsonArray = getNotificationJsonArray(context);

        JSONArray newAry = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json_data = jsonArray.getJSONObject(i);

                String tempEventID = json_data.getString("eventID");

                if (tempEventID.equals(eventID)) {
                    int notificationID = json_data.getInt("notificationID");
                    notificationIDs.add(notificationID);
                } else {
                    newAry.put(json_data);
                }

            } catch (Exception e) {
                Log.e("jsb", "error", e);
            }
        }

        Log.i("ugnotification", "After Remove:" + newAry.toString());

        saveNotificationJsonArray(context, newAry);

        return notificationIDs;
    }



}
