/*
 * Opens BPPMoreInfoActivity with clear-top, so an instance already in the task is brought forward
 * with the activities above it closed, and carries one Business under "business".
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;

public class BPPMoreInfoIntent extends Intent {
    public BPPMoreInfoIntent(Context packageContext) {
        super(packageContext, com.pelnonix.android.ypmobile.bpp.BPPMoreInfoActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setBusiness(Business xBusiness) {
        putExtra("business", xBusiness);
    }
}
