/*
 * Names no target component, so it only transports extras: an updated profile under "profile" and
 * a photo path.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Intent;

import com.pelnonix.android.ypmobile.data.UserProfile;

public class EditProfileResultIntent extends Intent
{
    public void setUserProfile(UserProfile ypUserProfile)
    {
        putExtra("profile", ypUserProfile);
    }

    public void setUpdatedImagePath(String photoPath)
    {
        putExtra("photo_path", photoPath);
    }
}
