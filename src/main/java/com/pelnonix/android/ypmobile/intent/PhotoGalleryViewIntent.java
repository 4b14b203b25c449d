/*
 * Opens PhotoGalleryViewActivity for a business's photos with a media total and a separate photo
 * total, using the same "business", "businessPhotos", "fromProfile", "isPrivate" and
 * "tripAdvisorPhotosTotal" keys as PhotoDetailIntent.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.PhotoGalleryViewActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;

import java.util.ArrayList;

public class PhotoGalleryViewIntent extends Intent
{
    public PhotoGalleryViewIntent(Context packageContext)
    {
        super(packageContext, PhotoGalleryViewActivity.class);
        // setFlags replaces all flags with SINGLE_TOP plus CLEAR_TOP, so any flags
        // added earlier are lost.
        setFlags(FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setFromProfile(boolean flag)
    {
        putExtra("fromProfile", flag);
    }

    public void setIsPrivate(boolean flag)
    {
        putExtra("isPrivate", flag);
    }

    /**
     * ArrayList has no putExtra overload of its own, so it goes through the Serializable one and
     * its elements must be serializable when the intent is marshalled.
     */
    public void setBusinessPhotos(ArrayList<BusinessPhoto> paramArrayList)
    {
        putExtra("businessPhotos", paramArrayList);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra("business", xBusiness);
    }

    public void setBusinessMediaDataTotal(int value)
    {
        putExtra("businessMediaDataTotal", value);
    }

    public void setTripAdvisorPhotoTotal(final int value) {
        putExtra("tripAdvisorPhotosTotal", value);
    }
}
