/*
 * Opens PhotoDetailActivity and carries the business, its photos, totals for several photo
 * sources, the start position and flags describing where the launch came from. Each setter writes
 * one key, and a repeated call replaces the earlier value.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;
import com.pelnonix.android.ypmobile.data.UserProfile;

import java.util.ArrayList;

public class PhotoDetailIntent extends Intent
{
    /**
     * When affixFlags is true, setFlags replaces all flags with single-top plus reorder-to-front,
     * bringing an existing instance forward without closing activities above it; when false, no
     * flags are set.
     */
    public PhotoDetailIntent(Context packageContext, boolean affixFlags)
    {
        super(packageContext, com.pelnonix.android.ypmobile.PhotoDetailActivity.class);
        if (affixFlags)
            setFlags(FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    public void setFromProfile(boolean flag)
    {
        putExtra("fromProfile", flag);
    }

    public void setFromReview(boolean flag)
    {
        putExtra("fromReview", flag);
    }

    public void setIsPrivate(boolean flag)
    {
        putExtra("isPrivate", flag);
    }

    public void setUserProfile(UserProfile ypUserProfile)
    {
        putExtra("profile", ypUserProfile);
    }

    /**
     * Resolves to the Serializable overload of putExtra, so the list must be read back with
     * getSerializableExtra.
     */
    public void setBusinessPhotos(ArrayList<BusinessPhoto> paramArrayList)
    {
        putExtra("businessPhotos", paramArrayList);
    }

    public void setBusinessPhotosTotal(int value)
    {
        putExtra("businessPhotosTotal", value);
    }

    public void setTripAdvisorPhotoTotal(final int value) {
        putExtra("tripAdvisorPhotosTotal", value);
    }

    public void setImagesTotal(final int value) {
        putExtra("imagesTotal", value);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra("business", xBusiness);
    }

    public void setImagePosition(int position)
    {
        putExtra("position", position);
    }

    public void setBusinessHasProfilePhoto(final boolean flag) {
        putExtra("hasBusinessProfilePhoto", flag);
    }

    public void setFromGallery(final boolean flag) {
        putExtra("FromGallery", flag);
    }
}
