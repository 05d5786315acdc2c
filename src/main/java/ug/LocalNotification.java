/*
 * Schedules and cancels alarms that broadcast an intent with action
 * android.media.action.DISPLAY_NOTIFICATION, carrying the notification ID, the event ID and the
 * time. Every method uses the static activity stored by setActivityAndPackageName, which must be
 * called first. cancelPendingIntent finds a scheduled alarm again by rebuilding an equivalent
 * broadcast with the same ID.
 */
package ug;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotification {

    private static Cocos2dxActivity currentActivity;

    public static void setActivityAndPackageName(Cocos2dxActivity activity, String packageName) {
        currentActivity = activity;
    }

    /**
     * timeString is a wall-clock time in epoch milliseconds as a string; Long.parseLong throws on
     * non-numeric text. notificationID is also the PendingIntent request code, so rescheduling the
     * same ID updates the existing alarm's extras.
     */
    public static void scheduleNotification(int notificationID, String eventID, String timeString, String titleMessage, String headerMessage, String message, boolean isShowWhenAppIsRunning) {

        long time = Long.parseLong(timeString);

        AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Activity.ALARM_SERVICE);
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("android.intent.category.DEFAULT");

        notificationIntent.putExtra("nid", notificationID);
        notificationIntent.putExtra("eid", eventID);
        notificationIntent.putExtra("time", timeString);


        PendingIntent broadcast = PendingIntent.getBroadcast(currentActivity, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Below Android M the plain set call is used; from M on, setExactAndAllowWhileIdle lets
        // the alarm fire at the given time even while the device is idle in Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, broadcast);

        } else {

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, broadcast);
        }

        Log.i("ugnotification", "t:" + timeString);
        Log.i("ugnotification", "t:" + time);
        Log.i("ugnotification", "scheduled:" + System.currentTimeMillis() + "," + time);
    }

    /**
     * Removes a notification with this ID that is already posted in the status bar; it leaves
     * pending alarms alone.
     */
    private static void cancelNotification(int notificationID) {
        Log.i("ugnotification", "cancel: " + notificationID);
        NotificationManager nMgr = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notificationID);
    }

    public static void cancelPendingIntent(int notificationID) {
        Log.i("ugnotification", "cancel: " + notificationID);
        // Negative IDs are ignored.
        if (notificationID >= 0) {
            Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            notificationIntent.addCategory("android.intent.category.DEFAULT");
            notificationIntent.putExtra("notificationID", notificationID);
            // PendingIntent matching ignores extras, so the different "notificationID" extra still
            // matches the alarm from scheduleNotification as long as the action, category and
            // request code agree.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Activity.ALARM_SERVICE);

            // Cancels the alarm first, then the PendingIntent itself so that it can no longer be
            // sent.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();

        }
    }


}
