// Stand-in for Facebook's ShareVideo: the video of a ShareVideoContent.
package com.facebook.share.model;

import android.net.Uri;

public class ShareVideo {
    final Uri localUrl;

    private ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public static class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}
