/*
 * Opens HomeActivity with single-top and can set two boolean extras: "def", which setDefaultImage
 * only ever sets to true, and "delayForUser".
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.HomeActivity;

public class HomeIntent extends Intent
{
    public HomeIntent(Context packageContext)
    {
        super(packageContext, HomeActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void setDefaultImage()
    {
        putExtra("def", true);
    }

    public void setDelayForUser(final boolean flag) {
        putExtra("delayForUser", flag);
    }
}
