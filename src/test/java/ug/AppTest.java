package ug;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import fun.logic.game.bigtwo.android.AppActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as a device would, with the unpaid store bound, and reads the scripts it runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // The plug-ins' statics outlive one test; start each test from a fresh app.
        UGSDK.plugins.clear();
        UGSDK.mService = null;
        setStatic(SharedPrefPlugin.class, "pref", null);
        setStatic(SharedPrefPlugin.class, "editor", null);
        Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(store,
                new ComponentName("com.android.vending", "UnpaidBillingService"), new UnpaidBillingService());
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // The start's storage permission request (checked in AppActivityTest) is not what the
        // tests look for among the started activities.
        shadowOf(activity).getNextStartedActivityForResult();
        idle();
    }

    @After
    public void stopApp() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every script handed to the engine so far, in order. */
    protected static List<String> evals() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            out.add(item.msg);
        }
        return out;
    }

    /** Runs the main looper until a script containing part reaches the engine, and returns it. */
    protected static String awaitEval(String part) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (String script : evals()) {
                if (script.contains(part)) {
                    return script;
                }
            }
            Thread.sleep(20);
        }
        fail("no script with " + part + " in " + evals());
        return null;
    }
}
