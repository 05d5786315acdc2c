/*
 * Checks local notifications scheduled through UGSDK. Each scheduling call sets an alarm and
 * records an entry, which NotificationFileManager reads back. The alarm's broadcast makes
 * NotificationReceiver post the notification and remove the entry. Tests fire the alarm by sending
 * its PendingIntent, then run the looper. The last scheduling argument decides whether the
 * notification is posted while the activity is resumed.
 */
package ug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppTest {
    /**
     * Trigger time in milliseconds, passed as a string; the alarm is expected at exactly this
     * value.
     */
    private static final String TIME = "4102444800000";

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmBroadcastPostsTheNotificationOnce() throws Exception {
        UGSDK.scheduleNotification(7, "daily", TIME, "Big Two", "Your chips are ready", "Come back", true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(Long.parseLong(TIME), alarm.getTriggerAtMs());
        // Sending the PendingIntent delivers the broadcast, and idle lets the receiver's work
        // finish before the checks.
        alarm.operation.send();
        idle();
        assertEquals("Your chips are ready", shadowOf(notifications().getNotification(7)).getContentText());
        assertEquals(0, NotificationFileManager.getNotificationJsonArray(activity).length());
    }

    @Test
    public void entryNotShownWhileTheGameIsOpenIsPostedOnlyOncePaused() throws Exception {
        UGSDK.scheduleNotification(7, "daily", TIME, "Big Two", "Your chips are ready", "Come back", false);
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        // While the activity is resumed with the flag false, nothing is posted, yet the entry is
        // still removed.
        assertEquals(0, notifications().size());
        assertEquals(0, NotificationFileManager.getNotificationJsonArray(activity).length());
        controller.pause();
        UGSDK.scheduleNotification(8, "daily", TIME, "Big Two", "Your chips are ready", "Come back", false);
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        assertEquals("Your chips are ready", shadowOf(notifications().getNotification(8)).getContentText());
    }

    @Test
    public void broadcastWithAnOutdatedTimePostsNothing() {
        UGSDK.scheduleNotification(7, "daily", TIME, "Big Two", "Your chips are ready", "Come back", true);
        // A time of "1" does not match the stored entry, so the receiver posts nothing and keeps
        // the entry.
        Intent stale = new Intent("android.media.action.DISPLAY_NOTIFICATION").putExtra("nid", 7).putExtra("eid", "daily").putExtra("time", "1");
        new NotificationReceiver().onReceive(activity, stale);
        assertEquals(0, notifications().size());
        assertEquals(1, NotificationFileManager.getNotificationJsonArray(activity).length());
    }

    @Test
    public void cancellingRemovesEntriesAndAlarms() throws Exception {
        UGSDK.scheduleNotification(1, "daily", TIME, "a", "b", "c", true);
        UGSDK.scheduleNotification(2, "daily", TIME, "a", "b", "c", true);
        UGSDK.scheduleNotification(3, "weekly", TIME, "a", "b", "c", true);
        UGSDK.scheduleNotification(4, "weekly", TIME, "a", "b", "c", true);
        // Cancelling "daily" drops entries 1 and 2. Cancelling weekly id 4 leaves only entry 3 and
        // its alarm.
        UGSDK.cancelNotification("daily");
        UGSDK.cancelNotificationID("weekly", 4);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(3, NotificationFileManager.getNotificationJsonArray(activity).getJSONObject(0).getInt("notificationID"));
    }
}
