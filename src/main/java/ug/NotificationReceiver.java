/*
 * Posts a local notification when a scheduled broadcast arrives, but only if the broadcast still
 * matches an entry stored by NotificationFileManager. The broadcast's extras supply the id, time
 * and event id. Each stored JSON entry with the same id and the same time string gets a
 * notification that opens the app's launch activity. The shared UGSDK.active flag decides whether
 * the notification is posted while the game is open. Any exception ends handling of the broadcast
 * and is only logged.
 */
package ug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles a scheduled broadcast by matching its extras against stored JSON entries and posting a
 * notification only for an entry whose id and time both match, and while the game is open only
 * for one that asks to be shown then.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Holds the packageName extra of the most recent broadcast this receiver handled.
     */
    public String packageNameSharedPreferenceKey;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the intent has no extras, getExtras() returns null and the NullPointerException
            // is caught below, so nothing is posted.
            String packageName = intent.getExtras().getString("packageName") ;
            packageNameSharedPreferenceKey = packageName;
            // Bundle.getInt returns 0 when "nid" is absent, so such a broadcast can only match an
            // entry whose id is 0.
            int notificationID = intent.getExtras().getInt("nid");
            String ntime = intent.getExtras().getString("time");
            String eventID = intent.getExtras().getString("eid");
            Log.e("ugnotification","trigger:"+notificationID +":"+eventID);
            JSONArray ary = NotificationFileManager.getNotificationJsonArray(context);

            for (int i = 0; i < ary.length(); i++) {
                JSONObject target = ary.getJSONObject(i);
                Log.e("ugnotification","ccc:"+notificationID +":"+target.getInt("notificationID"));
                // A missing time extra never matches any entry. The id is checked before the time
                // string is read.
                if (ntime!=null && target.getInt("notificationID") == notificationID) {
                    String time = target.getString("time");
                    Log.i("[ugnotification]:"," time :"+ time + ":" + ntime + ":" + ntime.equals(time));

                    // The times are compared as exact strings, so "1000" does not match "1000.0".
                    // A stale alarm whose entry was rescheduled to another time is ignored.
                    if (ntime.equals(time)) {
                        String titleMessage = target.getString("titleMessage");
                        String headerMessage = target.getString("headerMessage");
                        String message = target.getString("message");
                        // JSONObject.getBoolean throws if the key is missing. That aborts the
                        // whole loop at the catch, and the entry is not removed.
                        boolean isShowWhenAppIsRunning = target.getBoolean("isShowWhenAppIsRunning");

                        boolean isAppActive = UGSDK.active;
                        Log.i("[ugnotification]:", " notificationID " + notificationID);
                        Log.i("[ugnotification]:", " eventID " + eventID);
                        Log.i("[ugnotification]:", " time " + time);
                        Log.i("[ugnotification]:", " titleMessage " + titleMessage);
                        Log.i("[ugnotification]:", " headerMessage " + headerMessage);
                        Log.i("[ugnotification]:", " message " + message);
                        Log.i("[ugnotification]:", " isShowWhenAppIsRunning " + isShowWhenAppIsRunning);
                        Log.i("[ugnotification]:", " packageName " + packageName);
                        Log.i("[ugnotification]:", " checkIfAppIsActive: " + isAppActive);

                        NotificationManager notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // getIdentifier returns 0 when no mipmap named ic_launcher exists in the
                        // app's package.
                        int iconID = context.getResources().getIdentifier("ic_launcher","mipmap",context.getPackageName());
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                        // Using the event id's hash as the request code keeps the PendingIntents
                        // of different events apart. A null eid throws here and is caught below.
                        PendingIntent pending = PendingIntent.getActivity(context, eventID.hashCode(), launchIntent , 0);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // The vibrate array alternates off and on durations in milliseconds,
                        // starting with a wait: wait 100, buzz 250, wait 100, buzz 500.
                        Notification notification = builder.setContentTitle(titleMessage).setAutoCancel(true).setContentText(headerMessage)
                                .setTicker(message).setSmallIcon(iconID).setSound(notificationSound)
                                .setVibrate(new long[] { 100, 250, 100, 500 })
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentIntent(pending).build();
                        // Posting with an id already shown replaces that notification rather than
                        // adding another. While the game is open it posts only an entry that asks
                        // to be shown then.
                        if (isShowWhenAppIsRunning || !isAppActive) {
                            notificationManager.notify(notificationID, notification);
                        }

                        // Removing the entry, posted or not, means the same stored entry cannot
                        // fire again.
                        NotificationFileManager.removeNotificationByID(context, eventID, notificationID);
                    }
                }
            }
        } catch (Exception e) {
            // Because the try wraps the whole loop, one malformed entry stops the entries after it
            // from being checked for this broadcast.
            Log.e("jsb", "error", e);
        }
    }
}
