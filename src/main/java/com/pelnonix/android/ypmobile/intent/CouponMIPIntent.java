/*
 * Opens CouponMIPActivity with single-top and clear-top and carries a business, its coupons, the
 * selected coupon index and an optional category search. The extra keys are kept in public static
 * fields so that reading code can use the same names.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;

public class CouponMIPIntent extends Intent
{
    /**
     * These fields are not final and are assigned in the static block below; reassigning one
     * changes the key both for these setters and for any reader that uses the field.
     */
    public static String KEY_BUSINESS;
    public static String KEY_COUPONS;
    public static String KEY_COUPON_CATEGORY;
    public static String KEY_COUPON_INDEX;
    public static String KEY_IS_CATEGORY_SEARCH;

    static
    {
        KEY_BUSINESS = "business";
        KEY_COUPONS = "coupons";
        KEY_COUPON_INDEX = "couponIndex";
        KEY_COUPON_CATEGORY = "couponCategoty";
        KEY_IS_CATEGORY_SEARCH = "isCategotySearch";
    }

    public CouponMIPIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.coupon.CouponMIPActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra(KEY_BUSINESS, xBusiness);
    }

    public void setCoupons(BusinessCoupon[] paramArrayBusinessCoupon)
    {
        putExtra(KEY_COUPONS, paramArrayBusinessCoupon);
    }

    public void setCouponIndex(int couponIndex)
    {
        putExtra(KEY_COUPON_INDEX, couponIndex);
    }

    /**
     * The category and its search flag are always written together, so a reader can rely on both
     * being present once this is called.
     */
    public void setCouponsCategory(String couponCategory, boolean isCategorySearch)
    {
        putExtra(KEY_COUPON_CATEGORY, couponCategory);
        putExtra(KEY_IS_CATEGORY_SEARCH, isCategorySearch);
    }
}
