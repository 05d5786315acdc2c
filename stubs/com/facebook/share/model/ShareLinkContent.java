// Stand-in for Facebook's ShareLinkContent: a link to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Only the content URL is kept, while Facebook's class also holds a hashtag, a ref and people ids.
 */
public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String describe() {
        return url(contentUrl, "link");
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
