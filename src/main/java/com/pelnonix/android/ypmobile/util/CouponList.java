package com.pelnonix.android.ypmobile.util;

import com.pelnonix.android.ypmobile.data.BusinessCoupon;

/**
 * Holder of BusinessCoupons
 *
 */

public final class CouponList {

    /**
     * Starts null. Every caller shares this same array and may replace it.
     */
    public BusinessCoupon[] mBusinessCoupons;

    /**
     * Static inner Instance class. Assures instantiation of INSTANCE is threadsafe across all threads.
     */
    private static class CouponListHolder {
        /**
         * Created on the first call to getInstance, through the holder class.
         */
        private static final CouponList INSTANCE = new CouponList();
    }
    /**
     * Private constructor - prevents instantiation of CouponList
     */
    private CouponList() {
    }
    /**
     * Public get method on Singleton INSTANCE
     */
    public static CouponList getInstance() {
        return CouponList.CouponListHolder.INSTANCE;
    }
}
