/*
 * Opens FavoriteAllBusinessActivity with single-top, so an instance already at the top of the task
 * gets the intent instead of a new one being created, and passes a FavoriteCategory.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.FavoriteCategory;

public class FavoriteAllBusinessIntent extends Intent
{
    public FavoriteAllBusinessIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.favorite.FavoriteAllBusinessActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void setCategory(FavoriteCategory xFavoriteCategory)
    {
        putExtra("category", xFavoriteCategory);
    }
}
