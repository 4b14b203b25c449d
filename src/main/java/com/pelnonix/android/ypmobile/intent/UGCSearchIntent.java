/*
 * Builds the intent for UGCSearchActivity with CLEAR_TOP and SINGLE_TOP; each flow setter writes
 * "ugcFlow" plus its own extras.
 */
package com.pelnonix.android.ypmobile.intent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.ugc.UGCSearchActivity;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class UGCSearchIntent extends Intent {
    public UGCSearchIntent(Context packageContext) {
        super(packageContext, UGCSearchActivity.class);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void isUGCFlow(boolean isUGCFlow) {
        putExtra("ugcFlow", isUGCFlow);
    }

    public void isUgcFlowAddPhoto(boolean isUgcFlowph) {
        // Both "ugcFlow" and "ugcFlowAddPhoto" take the same value, so passing false clears a flow
        // marker set by an earlier call.
        isUGCFlow(isUgcFlowph);
        putExtra("ugcFlowAddPhoto", isUgcFlowph);
    }

    public void isFlowAddBusiness(FavoriteCategory businessCategoryType,
                                  ArrayList<Business> categoryBusinesses) {
        isUGCFlow(true);
        // Nulls are swapped for an empty FavoriteCategory and an empty list, so these two extras
        // are never null, and "ugcFlow" is forced to true.
        putExtra("businessCategoryType", businessCategoryType == null ? new FavoriteCategory() : businessCategoryType);
        putExtra("CategoryBusinesses", categoryBusinesses == null ? new ArrayList<Business>() : categoryBusinesses);
    }
}
