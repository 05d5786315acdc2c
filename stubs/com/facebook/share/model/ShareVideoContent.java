// Stand-in for Facebook's ShareVideoContent: a video to share.
package com.facebook.share.model;

/**
 * Only the video is kept, while Facebook's class also holds a preview photo, a title and a
 * description.
 */
public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public String describe() {
        return url(video == null ? null : video.localUrl, "video");
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
