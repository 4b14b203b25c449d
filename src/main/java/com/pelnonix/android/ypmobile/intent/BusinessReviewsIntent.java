/*
 * Targets BusinessReviewsActivity with clear-top and passes a business, a list of reviews and a
 * total count that is stored apart from the list's size.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Review;

import java.util.ArrayList;

public class BusinessReviewsIntent extends Intent
{
    public BusinessReviewsIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.bpp.BusinessReviewsActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setBusiness(Business xBusiness)
    {
        putExtra("business", xBusiness);
    }

    /**
     * Intent has no ArrayList overload of putExtra, so this resolves to the Serializable one and
     * the receiver must read it back with getSerializableExtra.
     */
    public void setBusinessReviews(ArrayList<Review> paramArrayList)
    {
        putExtra("reviews", paramArrayList);
    }

    public void setTotalReviewsAvailable(int i)
    {
        putExtra("totalReviewsAvailable", i);
    }
}
