/*
 * Opens CouponSearchActivity, optionally marked as a location search.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.coupon.CouponSearchActivity;

public class CouponSearchIntent extends Intent
{
    public CouponSearchIntent(Context packageContext)
    {
        super(packageContext, CouponSearchActivity.class);
    }

    /**
     * Only true writes "loc"; false leaves the key absent, so the reader sees its own default
     * instead of an explicit false.
     */
    public void isLocationSearch(boolean flag)
    {
        if (flag)
            putExtra("loc", true);
    }

}
