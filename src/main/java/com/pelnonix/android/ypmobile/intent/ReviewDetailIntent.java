/*
 * Builds the intent for ReviewDetailActivity, where each setter writes one extra, so callers fill
 * only what they need and a repeated call replaces the earlier value. Keys do not all match setter
 * names: the total goes under "totalReviewsCount", the id under "review_id" and the position under
 * "position". No launch flags are added.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.ReviewDetailActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.UserProfile;

import java.util.ArrayList;

public class ReviewDetailIntent extends Intent {
    public ReviewDetailIntent(Context packageContext) {
        super(packageContext, ReviewDetailActivity.class);
    }

    public void setIsPrivate(boolean isPrivate) {
        putExtra("isPrivate", isPrivate);
    }

    public void setUserProfile(UserProfile profile) {
        putExtra("profile", profile);
    }

    public void setReviews(ArrayList<Review> reviews) {
        putExtra("reviews", reviews);
    }

    public void setReviewId(String reviewId) {
        putExtra("review_id", reviewId);
    }

    public void setReviewsTotal(int reviewsTotal) {
        putExtra("totalReviewsCount", reviewsTotal);
    }

    public void setBusiness(Business business) {
        putExtra("business", business);
    }

    public void setReviewPosition(int position) {
        putExtra("position", position);
    }

    public void setReviewSource(int reviewSource) {
        putExtra("reviewSource", reviewSource);
    }
}
