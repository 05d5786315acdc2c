// Stand-in for Facebook's ShareContent: what ShareDialog shares.
package com.facebook.share.model;

import android.net.Uri;

import com.facebook.FacebookException;

public abstract class ShareContent {
    /** Says what would be shared, or throws FacebookException when something needed is missing. */
    public abstract String describe();

    static String url(Uri uri, String what) {
        if (uri == null || uri.toString().isEmpty()) {
            throw new FacebookException(what + " without a URL");
        }
        return what + " " + uri;
    }
}
