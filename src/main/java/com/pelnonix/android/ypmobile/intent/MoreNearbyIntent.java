/*
 * Opens MoreNearbyActivity with a category name and the category's JSON as a string.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.MoreNearbyActivity;

import org.json.JSONObject;

public class MoreNearbyIntent extends Intent
{
    public MoreNearbyIntent(Context packageContext)
    {
        super(packageContext, MoreNearbyActivity.class);
    }

    /**
     * This overloads rather than overrides Intent.setData(Uri), so the intent's data URI stays
     * unset; params is stored through toString and must not be null.
     */
    public void setData(String name, JSONObject params)
    {
        this.putExtra("categoryName", name);
        this.putExtra("categoryData", params.toString());
    }
}
