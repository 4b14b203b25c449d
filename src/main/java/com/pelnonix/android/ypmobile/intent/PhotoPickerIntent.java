/*
 * Builds the intent that opens LocalPhotoPickerActivity, with each setter writing one boolean or
 * Business extra under a fixed key. The constructor adds CLEAR_TOP and SINGLE_TOP, so a picker
 * already in the task is reused through its new-intent path instead of being stacked again.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.localphotopicker.LocalPhotoPickerActivity;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context packageContext, boolean launchBPPAfter) {
        super(packageContext, LocalPhotoPickerActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        // Writing "bpp" here means the extra is present even when no setter runs; a later
        // launchBPPOnSeccess call overwrites it.
        launchBPPOnSeccess(launchBPPAfter);
    }

    public void skipVerify(boolean skipVerify) {
        putExtra("skipVerify", skipVerify);
    }

    public void setIsProfilePicture(boolean isProfilePicture) {
        putExtra("profile_picture", isProfilePicture);
    }

    public void setIsMybookCustomCollection(boolean value) {
        putExtra("mybook_custom_collection", value);
    }

    public void setBusiness(Business business) {
        putExtra("business", business);
    }

    public void cropImage(boolean cropImage) {
        putExtra("crop_image", cropImage);
    }

    public void launchBPPOnSeccess(boolean launchBPPOnSeccess) {
        putExtra("bpp", launchBPPOnSeccess);
    }
}
