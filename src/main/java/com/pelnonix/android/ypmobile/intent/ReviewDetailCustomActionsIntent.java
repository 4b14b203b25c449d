/*
 * Builds a plain intent for ReviewDetailCustomActionsActivity carrying one boolean extra,
 * "isPrivateReview"; it adds no launch flags, so each start follows the activity's own launch
 * mode.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.ReviewDetailCustomActionsActivity;

public class ReviewDetailCustomActionsIntent extends Intent {
    public ReviewDetailCustomActionsIntent(Context packageContext) {
        super(packageContext, ReviewDetailCustomActionsActivity.class);
    }

    public void setIsPrivateReview(boolean isPrivate) {
        putExtra("isPrivateReview", isPrivate);
    }
}
