/*
 * Checks ImagePickerPlugin's round trip. browse starts a pick for result, and the activity result
 * with request code 1002 ends in a script call naming the id. That call passes 1 and a file path
 * on success, or -1 otherwise.
 */
package ug.cocos.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ug.AppTest;

public class ImagePickerPluginTest extends AppTest {
    @Test
    public void pickedImageIsSavedAsBase64Png() throws Exception {
        ImagePickerPlugin.browse("onPick", "i1", 64, 64);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(64, pick.getIntExtra("outputX", 0));
        Bitmap picked = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // The plugin writes the picture to this fixed name in the cache directory.
        File file = new File(activity.getCacheDir(), "thumbnail_upload.txt");
        assertEquals("onPick(\"i1\", 1, \"" + file.getAbsolutePath() + "\")", awaitEval("onPick"));
        // The cached file holds the image as Base64 text of a PNG, so it opens with the Base64
        // form of the PNG signature.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("iVBORw0KGgo"));
    }

    @Test
    public void cancelledPickOrOneWithoutTheBitmapCallsBackMinusOne() throws Exception {
        ImagePickerPlugin.browse("onPick", "i2", 64, 64);
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals("onPick(\"i2\", -1)", awaitEval("onPick"));
        // A picker that ignores the crop extras answers with a Uri and no "data" bitmap.
        ImagePickerPlugin.browse("onPick", "i3", 64, 64);
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("uri", "content://media/1"));
        // This waits on the id "i3", since the earlier i2 call also contains onPick.
        assertEquals("onPick(\"i3\", -1)", awaitEval("\"i3\""));
    }
}
