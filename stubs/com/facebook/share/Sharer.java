// Stand-in for the Facebook SDK: com.facebook.share.Sharer.
package com.facebook.share;

/**
 * Declares none of the SDK's methods.
 */
public interface Sharer {
    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
