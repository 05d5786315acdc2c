package fun.logic.game.bigtwo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;

import ug.AppTest;
import ug.UGSDK;
import ug.UGSDKPlugin;
import ug.cocos.gameanalytics.UGGameAnalytics;
import ug.cocos.imagepicker.ImagePickerPlugin;

public class AppActivityTest extends AppTest {
    @Test
    public void startsTheSdkAndForwardsTheLifecycleToThePlugins() {
        assertSame(activity, UGSDK.context);
        assertTrue(UGSDK.hasPlugin(ImagePickerPlugin.class));
        assertTrue(UGSDK.hasPlugin(UGGameAnalytics.class));
        StringBuilder calls = new StringBuilder();
        UGSDK.registerPlugin(new UGSDKPlugin() {
            @Override public void onStart() { calls.append("start "); }
            @Override public void onResume() { calls.append("resume "); }
            @Override public void onPause() { calls.append("pause "); }
            @Override public void onStop() { calls.append("stop "); }
            @Override public void onRestart() { calls.append("restart "); }
            @Override public void onDestroy() { calls.append("destroy"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.append("result "); }
            @Override public void onBackPressed() { calls.append("back "); }
            @Override public void onConfigurationChanged(Configuration newConfig) { calls.append("config "); }
            @Override public void onSaveInstanceState(Bundle outState) { calls.append("save "); }
            @Override public void onRestoreInstanceState(Bundle savedInstanceState) { calls.append("restore "); }
            @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.append("permissions "); }
        });
        controller.pause().saveInstanceState(new Bundle()).stop();
        assertFalse(UGSDK.active);
        controller.restart().start().restoreInstanceState(new Bundle()).resume();
        assertTrue(UGSDK.active);
        activity.onConfigurationChanged(new Configuration());
        shadowOf(activity).callOnActivityResult(5, 0, null);
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("pause save stop restart start restore resume config result permissions back pause stop destroy", calls.toString().trim());
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(UGSDK.mServiceConn));
    }
}
