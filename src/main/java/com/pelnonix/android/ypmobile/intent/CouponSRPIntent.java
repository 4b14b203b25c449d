/*
 * Opens CouponSRPActivity, reusing an instance already in the task through single-top and
 * clear-top, with a search term and an integer recording where the launch came from.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.coupon.CouponSRPActivity;

public class CouponSRPIntent extends Intent
{
    public CouponSRPIntent(Context packageContext)
    {
        super(packageContext, CouponSRPActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setSearchTerm(String searchTerm)
    {
        putExtra("searchTerm", searchTerm);
    }

    public void setLaunchedFrom(int launchFrom) {
        putExtra("launchedFrom", launchFrom);
    }
}
