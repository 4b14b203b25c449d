/*
 * Row view that inflates the add-business layout, adjusts its text margins through ViewUtil, and
 * passes a caller's click listener to its inner container.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class AddBusinessListItem extends RelativeLayout {

    public AddBusinessListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.listitem_addbusiness, this);
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * The listener is attached to the inner container, not to this row, so only taps on that
     * container reach it.
     */
    public void setClickListener(View.OnClickListener l) {
        findViewById(R.id.add_business_container).setOnClickListener(l);
    }
}
