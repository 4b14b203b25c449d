package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnonix.android.ypmobile.data.GasStation;

/**
 * A sponsored business among the gas results, shown as a business row with the swipe options of
 * the search results (call, save). It is built in code for the map cards and from
 * listitem_srp_gas_ad for the list.
 */
public class SRPGasAdSwipeListItem extends SRPBusinessSwipeListItem {

    public SRPGasAdSwipeListItem(Context context) {
        this(context, null);
    }

    public SRPGasAdSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(GasStation gasStation, String actionType, int itemPosition) {
        super.setData(gasStation, actionType, itemPosition);
    }
}
