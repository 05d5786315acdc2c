/*
 * Prints a transcript to standard output. It starts with the permission request pending at launch.
 * Then, for each script line, it prints the call, any error, any returned value and every script
 * the engine side was asked to evaluate since the previous line. idle() runs after each line
 * before the evaluated scripts are read. A failing line is printed and the run goes on.
 */
package fun.logic.game.bigtwo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import ug.AppTest;

/**
 * The bridge runner: does the engine's part of calling the code. It starts AppActivity and runs
 * the calls in the file named by the system property "calls", one JSON array a line:
 * ["class", "staticMethod", args...], ["sleep", ms] or ["device", action], where the device grants
 * the permissions last asked for ("grant"), turns ("turn"), pauses or resumes the game ("pause",
 * "resume") or fires every scheduled alarm ("alarms"). Left out of the normal test run.
 */
public class AppStart extends AppTest {
    @Test
    public void run() throws Exception {
        // Number of evaluated scripts already printed; evals() returns the whole list each time,
        // so only entries past this index are new.
        int seen = 0;
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("asked: " + asked.requestCode + " " + String.join(" ", asked.requestedPermissions));
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Blank lines are skipped without idling or printing.
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("call: " + line);
            try {
                JSONArray call = new JSONArray(line);
                if ("sleep".equals(call.getString(0))) {
                    Thread.sleep(call.getLong(1));
                } else if ("device".equals(call.getString(0))) {
                    device(call.getString(1));
                } else {
                    invoke(call);
                }
            } catch (Exception e) {
                // Reflection wraps a thrown exception in InvocationTargetException, so the cause
                // is printed to show the called method's own failure.
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("error: " + t);
            }
            // Lets work posted by the call run before its evaluated scripts are collected.
            idle();
            List<String> scripts = evals();
            for (; seen < scripts.size(); seen++) {
                System.out.println("eval: " + scripts.get(seen));
            }
        }
    }

    private void device(String action) throws Exception {
        // Logs written before the action are skipped; only those it produces are printed at the
        // end.
        int logs = ShadowLog.getLogs().size();
        if ("grant".equals(action)) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every permission that was asked for is granted.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        } else if ("turn".equals(action)) {
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            // Flips landscape to portrait; any other orientation becomes landscape.
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            // Prints false if the change recreated the activity instead of delivering it to the
            // same instance.
            System.out.println("same activity: " + (controller.configurationChange(turned).get() == activity));
        } else if ("pause".equals(action)) {
            controller.pause();
        } else if ("resume".equals(action)) {
            controller.resume();
        } else if ("alarms".equals(action)) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            // getNextScheduledAlarm consumes the alarm it returns, so the loop ends once no
            // scheduled alarm remains.
            for (ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm(); alarm != null; alarm = alarms.getNextScheduledAlarm()) {
                alarm.operation.send();
            }
            // Idled before the notifications are listed, so work started by the fired alarms has
            // had a chance to post them.
            idle();
            for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("shown: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
            }
        } else {
            throw new IllegalArgumentException("no device action " + action);
        }
        List<ShadowLog.LogItem> all = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : all.subList(logs, all.size())) {
            if (!"evalString".equals(item.tag)) {
                System.out.println("log: " + item.tag + ": " + item.msg);
            }
        }
    }

    private static void invoke(JSONArray call) throws Exception {
        // The first two entries name the class and method and the rest are arguments; for example,
        // ["a.B", "m", 1, "x"] gives a count of 2.
        int count = call.length() - 2;
        // Only declared methods are searched, so inherited ones are not found. The first method
        // with the right name and argument count is called, and overloads with the same count are
        // not told apart by type.
        for (Method m : Class.forName(call.getString(0)).getDeclaredMethods()) {
            if (!m.getName().equals(call.getString(1)) || m.getParameterCount() != count) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                // JSON null becomes a Java null argument rather than the JSONObject.NULL marker.
                Object v = call.isNull(i + 2) ? null : call.get(i + 2);
                args[i] = v instanceof Number ? number((Number) v, types[i]) : v;
            }
            m.setAccessible(true);
            // The receiver is null, so only static methods can be called this way.
            Object result = m.invoke(null, args);
            if (m.getReturnType() != void.class) {
                System.out.println("return: " + result);
            }
            return;
        }
        throw new NoSuchMethodException(call.getString(0) + "." + call.getString(1) + " with " + count + " arguments");
    }

    /**
     * org.json gives numbers as Integer, Long or Double; this converts them to the parameter's
     * type, so 3 for a double parameter becomes 3.0.
     */
    private static Object number(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        }
        // A number passed to a String parameter becomes its text, such as "3"; any other type
        // receives the number unchanged.
        return type == String.class ? n.toString() : n;
    }
}
