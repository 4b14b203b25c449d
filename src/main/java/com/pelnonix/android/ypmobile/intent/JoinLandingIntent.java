/*
 * Opens JoinLandingActivity; addLaunchFrom stores its integer under "promoId", so the reader looks
 * it up by that key, not by the method's name.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.JoinLandingActivity;

public class JoinLandingIntent extends Intent
{
    public JoinLandingIntent(Context packageContext)
    {
        super(packageContext, JoinLandingActivity.class);
    }

    public void addLaunchFrom(int promoId)
    {
        putExtra("promoId", promoId);
    }
}
