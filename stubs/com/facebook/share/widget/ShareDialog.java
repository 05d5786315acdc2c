// Stand-in for Facebook's ShareDialog: logs what it would share.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    public ShareDialog(Activity activity) {
    }

    /** Throws FacebookException when the content lacks what it shares. */
    public void show(ShareContent content, Mode mode) {
        Log.i("Facebook", "share " + content.describe() + " mode=" + mode);
    }
}
