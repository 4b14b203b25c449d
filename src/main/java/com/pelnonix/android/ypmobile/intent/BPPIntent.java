/*
 * Wraps an explicit intent to a caller-chosen activity class with clear-top always added. Each
 * setter writes one extra key, except setSearchTerm which writes two, so setters can run in any
 * order and a repeated call overwrites the earlier value.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;

public class BPPIntent extends Intent
{
    /**
     * cls is not checked, so any activity class works; clear-top is set here, and removeSingleTop
     * only ever removes single-top, leaving clear-top in place.
     */
    public BPPIntent(Context packageContext, Class<?> cls)
    {
        super(packageContext, cls);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void removeSingleTop()
    {
        // Masks out only FLAG_ACTIVITY_SINGLE_TOP and keeps every other flag already
        // set.
        setFlags(~FLAG_ACTIVITY_SINGLE_TOP & getFlags());
    }

    public void setBppType(int bppType)
    {
        putExtra("bppType", bppType);
    }

    public void setBusiness(Business business)
    {
        putExtra("business", business);
    }

    /**
     * Stores the term and the menu flag together, so a caller cannot set one of these keys without
     * the other.
     */
    public void setSearchTerm(String searchTerm, boolean flag)
    {
        putExtra("searchTerm", searchTerm);
        putExtra("isMenu", flag);
    }

    public void setListingId(String listingId)
    {
        putExtra("listingId", listingId);
    }

    public void setYPId(final String ypId) {
        putExtra("ypid", ypId);
    }

    public void setLaunchedThroughDeeplink(final boolean flag) {
        putExtra("isLaunchedThroughDeepLink", flag);
    }

    public void setPointsCollected(final int points) {
        putExtra("pointsCollected", points);
    }

    public void anchorToReview(final boolean flag) {
        putExtra("anchorToReview", flag);
    }
    
    public void setAnchorToCoupon(final boolean flag) {
        putExtra("anchorToCoupon", flag);
    }

    public void setReviewActionType(final int reviewAction) {
        putExtra("reviewActionType", reviewAction);
    }

    public void setRetainData(boolean flag)
    {
        putExtra("retainData", flag);
    }

    public void fromCouponsSearch(final boolean fromCoupon) {
        putExtra("fromCoupon", fromCoupon);
    }
}
