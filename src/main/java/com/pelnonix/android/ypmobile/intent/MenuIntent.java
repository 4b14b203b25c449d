/*
 * Opens BPPMenuActivity with clear-top and passes one Business under "business", the key the other
 * business-page intents also use.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;

public class MenuIntent extends Intent
{
    public MenuIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.bpp.BPPMenuActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra("business", xBusiness);
    }
}
