package com.pelnonix.android.ypmobile.coupon;

import com.pelnonix.android.ypmobile.data.BusinessCoupon;

/**
 * Told by a coupon view when its "save to MyBook" button is tapped; the host saves or removes the
 * coupon.
 */
public interface CouponAddRemoveToMybookListener {

    void onAddRemoveCouponToMybook(BusinessCoupon businessCoupon);

}
