// Stand-in for Facebook's SharePhotoContent: pictures to share.
package com.facebook.share.model;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String describe() {
        StringBuilder s = new StringBuilder("photos");
        for (SharePhoto photo : photos) {
            if (photo.bitmap == null) {
                throw new FacebookException("photo without a bitmap");
            }
            s.append(' ').append(photo.bitmap.getWidth()).append('x').append(photo.bitmap.getHeight());
        }
        return s.toString();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is kept here and makes describe throw NullPointerException, whereas
            // Facebook's builder skips a null photo.
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
