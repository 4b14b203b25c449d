/*
 * Builds the intent for WriteReviewActivity with CLEAR_TOP and SINGLE_TOP, so an open review
 * screen is reused. Setters attach the business, edit details, rating data, linked images and a
 * deep-link marker.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.WriteReviewActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.RatingAttribute;

import java.util.ArrayList;

public class WriteReviewIntent extends Intent {
    public WriteReviewIntent(Context packageContext) {
        super(packageContext, WriteReviewActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void setBusiness(Business business) {
        putExtra("business", business);
    }

    /**
     * Writes all four edit extras together; "reviewCount" is shared with setRating, so whichever
     * of the two runs last decides its value.
     */
    public void setEditReview(boolean isEdit, String reviewText2, String reviewId2, int reviewCount2) {
        putExtra("isEditReview", isEdit);
        putExtra("reviewText", reviewText2);
        putExtra("reviewId", reviewId2);
        putExtra("reviewCount", reviewCount2);
    }

    public void setRating(int reviewCount) {
        putExtra("reviewCount", reviewCount);
    }

    public void setRatingAttributes(RatingAttribute[] ratingAttributes) {
        putExtra("ratingAttributes", ratingAttributes);
    }

    public void setLinkedImageList(ArrayList<Image> images) {
        // The images go under "reviewLinkedImaged", and the receiver must read that exact key.
        putExtra("reviewLinkedImaged", images);
    }

    public void setThroughDeepLinkToMIPReview(boolean isThroughDeepLinkToMIPReview) {
        putExtra("isAddReviewDeepLink", isThroughDeepLinkToMIPReview);
    }
}
