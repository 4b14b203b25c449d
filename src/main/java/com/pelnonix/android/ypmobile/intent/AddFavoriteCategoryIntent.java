/*
 * Targets AddFavoriteCategoryActivity and carries one FavoriteCategory under the "category" key,
 * the same key FavoriteAllBusinessIntent uses for its category.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.FavoriteCategory;

public class AddFavoriteCategoryIntent extends Intent
{
    public AddFavoriteCategoryIntent(Context packageContext)
    {
        super(packageContext, com.pelnonix.android.ypmobile.AddFavoriteCategoryActivity.class);
    }

    public void setCategory(FavoriteCategory xFavoriteCategory)
    {
        putExtra("category", xFavoriteCategory);
    }
}
