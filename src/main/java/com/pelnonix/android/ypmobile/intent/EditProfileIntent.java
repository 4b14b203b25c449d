/*
 * Opens EditProfileWithAttributeActivity with the user's profile under "profile" and a flag saying
 * whether the screen is in edit mode.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.me.EditProfileWithAttributeActivity;

public class EditProfileIntent extends Intent
{
    public EditProfileIntent(Context packageContext)
    {
        super(packageContext, EditProfileWithAttributeActivity.class);
    }

    public void setProfileEdit(boolean flag)
    {
        putExtra("profile_edit", flag);
    }

    public void setUserProfile(UserProfile ypUserProfile)
    {
        putExtra("profile", ypUserProfile);
    }
}
