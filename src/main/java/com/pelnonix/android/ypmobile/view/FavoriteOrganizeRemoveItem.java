package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

/**
 * This view container represents the remove list item used when organizing favorites.
 */
public class FavoriteOrganizeRemoveItem extends FrameLayout {

    public FavoriteOrganizeRemoveItem(Context context) {
        super(context);
        init(context);
    }

    /**
     * Same 4dp padding as the organize list item; margins are adjusted after inflation so the
     * child text views exist.
     */
    private void init(Context context){
        inflate(context, R.layout.listitem_favorite_remove, this);
        final int convertDpPadding = ViewUtil.convertDp(4,context);
        setPadding(convertDpPadding, convertDpPadding, convertDpPadding, convertDpPadding);

        /** adjust margins of child text views on this view. */
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * Returns the whole element of the remove item.
     */
    public View getOverallLayout(){
        // Returns the inflated child with this id, not this container itself.
        return findViewById(R.id.mybook_organize_remove);
    }
}
