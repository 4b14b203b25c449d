/*
 * Opens GasFilterActivity with the current fuel grade, sort order, a GasStationFilters object and
 * an integer top margin; each setter writes exactly one key.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.gas.GasFilterActivity;
import com.pelnonix.android.ypmobile.gas.GasStationFilters;

public class GasFilterIntent extends Intent
{
    public GasFilterIntent(Context packageContext)
    {
        super(packageContext, GasFilterActivity.class);
    }

    public void setGrade(String Grade)
    {
        putExtra("grade", Grade);
    }

    public void setSort(String sort)
    {
        putExtra("sort", sort);
    }

    public void setMarginTop(int marginTop)
    {
        putExtra("marginTop", marginTop);
    }

    public void setFilter(GasStationFilters filters)
    {
        putExtra("filter", filters);
    }
}
