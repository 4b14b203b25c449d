/*
 * List row for adding a quick search: it inflates its layout with a list-item background, and
 * callers set its label and icon.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.androidtablet.ypmobile.R;

public class AddQuickSearchListItem extends RelativeLayout {

    public AddQuickSearchListItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.listitem_addquicksearch, this);

        setBackgroundResource(R.drawable.bg_quicksearch_listitem);
    }

    /**
     * Finds the view by id on every call instead of keeping a reference.
     */
    private TextView getText() {
        return (TextView) findViewById(R.id.addqs_text);
    }

    private ImageView getIcon() {
        return (ImageView) findViewById(R.id.addqs_icon);
    }

    public void setText(CharSequence text) {
        getText().setText(text);
    }

    public void setIconResource(int resId) {
        getIcon().setImageResource(resId);
    }
}
