/*
 * Opens AddPhotoActivity with clear-top and single-top, so an instance already in the task is
 * reused, and fills its extras from either a plain photo list or a review context.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.LocalImage;

import java.util.ArrayList;

public class AddPhotoIntent extends Intent
{
    public AddPhotoIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.AddPhotoActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra("business", xBusiness);
    }

    /**
     * Writes the same "LocalPhotos" key as fromReview, so whichever of the two is called last
     * decides the stored list.
     */
    public void setPhotos(ArrayList<LocalImage> paramArrayList)
    {
        putParcelableArrayListExtra("LocalPhotos", paramArrayList);
    }

    public void launchBPPOnSuccess(boolean flag)
    {
        putExtra("bpp", flag);
    }

    /**
     * Marks the launch as coming from a review; photoCount is stored apart from the list, so
     * nothing here makes it equal images.size().
     */
    public void fromReview(String reviewId, ArrayList<Image> images, int photoCount, final int reviewActionType) 
    {
        putExtra("from_review", true);
        putExtra("total_photos", photoCount);
        putExtra("review_id", reviewId);
        putParcelableArrayListExtra("LocalPhotos", images);
        putExtra("review_action_type", reviewActionType);
    }
}
