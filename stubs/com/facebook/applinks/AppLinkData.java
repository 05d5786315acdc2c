// Stand-in for Facebook's AppLinkData: the deferred app link is the data Uri of the intent that
// started the activity.
package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** The handler is called at once, with null when the intent has no data Uri. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Uri uri = ((Activity) context).getIntent().getData();
        handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
