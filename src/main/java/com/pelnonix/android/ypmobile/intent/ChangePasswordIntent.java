/*
 * Opens ChangePasswordActivity carrying a UserProfile under "profile", the same key
 * EditProfileIntent and PhotoDetailIntent use.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.UserProfile;

public class ChangePasswordIntent extends Intent
{
    public ChangePasswordIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.me.ChangePasswordActivity.class);
    }

    public void setUserProfile(UserProfile ypUserProfile)
    {
        putExtra("profile", ypUserProfile);
    }
}
