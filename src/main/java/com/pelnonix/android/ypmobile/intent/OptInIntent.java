/*
 * Opens SocialOptInActivity with no flags or extras.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

public class OptInIntent extends Intent
{
    public OptInIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.SocialOptInActivity.class);
    }
}
