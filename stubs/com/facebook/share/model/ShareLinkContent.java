// Stand-in for the Facebook SDK: com.facebook.share.model.ShareLinkContent (a link to share).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Uri mContentUrl;
    private final String mContentTitle;

    private ShareLinkContent(Builder b) {
        mContentUrl = b.mContentUrl;
        mContentTitle = b.mContentTitle;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static final class Builder {
        private Uri mContentUrl;
        private String mContentTitle;

        public Builder setContentUrl(Uri url) {
            mContentUrl = url;
            return this;
        }

        public Builder setContentTitle(String title) {
            mContentTitle = title;
            return this;
        }

        /**
         * Drops the URL, as setContentDescription drops its text, where the SDK's builder keeps
         * both for getImageUrl and getContentDescription.
         */
        public Builder setImageUrl(Uri url) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
