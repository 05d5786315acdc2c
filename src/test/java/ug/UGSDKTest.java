/*
 * Covers UGSDK's smaller services: preferences through SharedPrefPlugin, links, vibration, device
 * facts, guest account files, permissions and compression. Most checks read the effect through
 * Robolectric shadows or through the files the calls write. Vibration work runs on UGSDK.pool, so
 * the test waits on an empty task before reading the vibrator.
 */
package ug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

public class UGSDKTest extends AppTest {
    @Test
    public void keepsSettingsOfEachTypeUntilDeleted() {
        UGSDK.setKeyBoolean("sound", true);
        UGSDK.setKeyString("name", "Ann");
        UGSDK.setKeyInt("coins", 7);
        UGSDK.setKeyFloat("volume", 0.5f);
        UGSDK.setKeyLong("last", 1L << 40);
        assertTrue(UGSDK.getKeyBoolean("sound"));
        // Strings go to the preferences file named after the package, read here directly.
        assertEquals("Ann", activity.getSharedPreferences(activity.getPackageName(), 0).getString("name", null));
        assertEquals(7, UGSDK.getKeyInt("coins"));
        assertEquals(0.5f, UGSDK.getKeyFloat("volume"), 0f);
        assertEquals(1L << 40, UGSDK.getKeyLong("last"));
        SharedPrefPlugin.deleteKey("name");
        // A deleted string key reads back as an empty string, while other keys stay.
        assertEquals("", UGSDK.getKeyString("name"));
        assertEquals(7, UGSDK.getKeyInt("coins"));
        SharedPrefPlugin.deleteAllKey();
        // After deleteAllKey, the boolean falls back to false.
        assertFalse(UGSDK.getKeyBoolean("sound"));
    }

    @Test
    public void opensWebAndStoreLinks() {
        UGSDK.openURL("https://example.com/help");
        assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
        UGSDK.showInstall("com.other.game");
        assertEquals("market://details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
        UGSDK.rateUs();
        assertEquals("market://details?id=fun.logic.game.bigtwo.android", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void vibratesInThePatternAndStops() throws Exception {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        UGSDK.vibrate("{\"pattern\":\"0,100,50\",\"repeat\":\"-1\"}");
        // Waiting for an empty task submitted after vibrate lets the queued work run before the
        // pattern is read.
        UGSDK.pool.submit(() -> { }).get();
        assertArrayEquals(new long[] {0, 100, 50}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        UGSDK.stopVibrate();
        UGSDK.pool.submit(() -> { }).get();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void reportsDeviceFacts() {
        assertEquals(Build.MODEL, UGSDK.getModel());
        assertEquals("1.0.0", UGSDK.getVersion());
        assertEquals("fun.logic.game.bigtwo.android", UGSDK.getPackageName());
        assertEquals(Locale.getDefault().getLanguage(), UGSDK.getLocale());
        // MD5 returns the lowercase hex digest; this is the standard digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UGSDK.MD5("abc"));
    }

    @Test
    public void readsAndWritesGuestAccountFiles() throws Exception {
        // With no file yet, the v1 reader returns an empty string.
        assertEquals("", UGSDK.readV1GuestID());
        UGSDK.writeV2GuestID("guest-2");
        assertEquals("guest-2", UGSDK.readV2GuestID());
        // The v1 id is stored compressed in .bigtwo/GUESTACCOUNT on external storage.
        Files.write(new File(Environment.getExternalStorageDirectory(), ".bigtwo/GUESTACCOUNT").toPath(), UGSDK.compress("guest-1"));
        assertEquals("guest-1", UGSDK.readV1GuestID());
    }

    @Test
    public void asksForMissingPermissionsAndHearsTheAnswer() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A missing permission returns false and is requested with the given code. Once granted,
        // the same call returns true.
        assertFalse(PermissionUtils.checkPermission(storage, activity, 112));
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(storage);
        assertTrue(PermissionUtils.checkPermission(storage, activity, 112));
        // The result handler logs PERMISSION_GRANTED under the PermissionUtils tag, read as the
        // last entry.
        activity.onRequestPermissionsResult(112, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PermissionUtils");
        assertEquals("PERMISSION_GRANTED", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void compressesAndReadsData() throws Exception {
        assertEquals("Big Two \u2660", UGSDK.decompress(UGSDK.compress("Big Two \u2660")));
        // Bytes that are not compressed data decompress to an empty string instead of throwing.
        assertEquals("", UGSDK.decompress("not deflated".getBytes()));
        File file = new File(activity.getCacheDir(), "data.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, UGSDK.readFileToByteArray(file));
        // A missing file makes openInputStream throw FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> UGSDK.openInputStream(new File(activity.getCacheDir(), "none")));
    }
}
