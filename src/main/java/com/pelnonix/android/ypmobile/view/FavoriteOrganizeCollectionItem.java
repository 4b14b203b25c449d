/*
 * Inflates the add-collection list item into this frame, pads it equally on every side and adjusts
 * its text margins through ViewUtil; getOverallLayout returns the inflated root found by id.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class FavoriteOrganizeCollectionItem extends FrameLayout {

    public FavoriteOrganizeCollectionItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.listitem_favorite_add_collection, this);
        // 4 is in dp and converted to pixels for the display's density.
        int padding = ViewUtil.convertDp(4, context);
        setPadding(padding, padding, padding, padding);
        ViewUtil.adjustTextViewMargins(this);
    }

    public View getOverallLayout() {
        return findViewById(R.id.listitem_mybook_add_collection);
    }
}
