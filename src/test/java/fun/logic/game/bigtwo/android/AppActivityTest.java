/*
 * Checks that launching AppActivity builds the SDK on it, asks for storage with request code 112
 * and registers both plug-ins. It then checks that each lifecycle, result, permission, back and
 * configuration callback reaches a registered plug-in, in order. A recording plug-in appends one
 * word per call, and the final string fixes the exact sequence. The test also checks that the
 * SDK's active flag follows stop and resume, and that its service connection is unbound once the
 * activity is destroyed.
 */
package fun.logic.game.bigtwo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import ug.AppTest;
import ug.UGSDK;
import ug.UGSDKPlugin;
import ug.cocos.gameanalytics.UGGameAnalytics;
import ug.cocos.imagepicker.ImagePickerPlugin;

public class AppActivityTest extends AppTest {
    @Test
    public void startsTheSdkAndForwardsTheLifecycleToThePlugins() {
        assertSame(activity, UGSDK.context);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertTrue(UGSDK.hasPlugin(ImagePickerPlugin.class));
        assertTrue(UGSDK.hasPlugin(UGGameAnalytics.class));
        StringBuilder calls = new StringBuilder();
        // Registered after launch, so the create-time calls are not recorded and the sequence
        // starts at the first pause.
        UGSDK.registerPlugin(new UGSDKPlugin() {
            @Override public void onStart() { calls.append("start "); }
            @Override public void onResume() { calls.append("resume "); }
            @Override public void onPause() { calls.append("pause "); }
            @Override public void onStop() { calls.append("stop "); }
            @Override public void onRestart() { calls.append("restart "); }
            // No trailing space here, so after trim the expected string ends exactly at destroy.
            @Override public void onDestroy() { calls.append("destroy"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.append("result "); }
            @Override public void onBackPressed() { calls.append("back "); }
            @Override public void onConfigurationChanged(Configuration newConfig) { calls.append("config "); }
            @Override public void onSaveInstanceState(Bundle outState) { calls.append("save "); }
            @Override public void onRestoreInstanceState(Bundle savedInstanceState) { calls.append("restore "); }
            @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.append("permissions "); }
        });
        // Robolectric drives pause, save and stop in that order; the active flag must be off once
        // stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        assertFalse(UGSDK.active);
        controller.restart().restoreInstanceState(new Bundle()).resume();
        assertTrue(UGSDK.active);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Getting the same instance back shows the change went to onConfigurationChanged and the
        // activity was not recreated.
        assertSame(activity, controller.configurationChange(turned).get());
        shadowOf(activity).callOnActivityResult(5, 0, null);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The second entry logged under the PermissionUtils tag must report the grant.
        assertEquals("PERMISSION_GRANTED", ShadowLog.getLogsForTag("PermissionUtils").get(1).msg);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // restart comes before start because Android calls onRestart ahead of onStart when an
        // activity comes back from being stopped.
        assertEquals("pause save stop restart start restore resume config result permissions back pause stop destroy", calls.toString().trim());
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(UGSDK.mServiceConn));
    }
}
