/*
 * Builds the intent for SRPFilterActivity, seeding the sort string and type number in the
 * constructor, then optionally adding the dynamic filter grid, restaurant filter data and a top
 * margin.
 */
package com.pelnonix.android.ypmobile.intent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.data.FilterInfo;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.srp.SRPFilterActivity;

/**
 * The lint check is muted because Intent is Parcelable and this subclass declares no CREATOR of
 * its own.
 */
@SuppressLint("ParcelCreator")
public class SRPFilterIntent extends Intent {
    public SRPFilterIntent(Context packageContext, String sort, int type) {
        super(packageContext, SRPFilterActivity.class);
        putExtra("sort", sort);
        putExtra("type", type);
    }

    public void setDynamicFiltersData(FilterInfo[][] filters) {
        // The 2D array travels as a Serializable, since Java arrays are serializable; putExtras
        // merges this bundle into the extras, replacing any earlier "filters" entry.
        Bundle bundle = new Bundle();
        bundle.putSerializable("filters", filters);
        putExtras(bundle);
    }

    public void setRestaurantFilterData(RestaurantFilter restaurantFilter, String searchCategoryId) {
        putExtra("restaurantFilter", restaurantFilter);
        putExtra("restaurantType", searchCategoryId);
    }

    public void setMarginTop(int marginTop) {
        putExtra("marginTop", marginTop);
    }
}
