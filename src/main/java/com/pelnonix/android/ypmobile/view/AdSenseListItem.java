/*
 * Inflates an ad-window layout into itself and keeps handles to its container and divider, so a
 * caller can place an ad in the container, read its width, or collapse the whole slot when no ad
 * is shown.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnonix.androidtablet.ypmobile.R;

public class AdSenseListItem extends RelativeLayout {
    public Context mContext;
    public LinearLayout mLinearLayout;
    public View mDividerView;

    public AdSenseListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.ad_window, this);
        mLinearLayout = findViewById(R.id.ad_view_window);
        mDividerView = findViewById(R.id.google_ad_business_divider);
    }

    /**
     * Collapses the slot by setting the container's height to zero and making the divider
     * transparent; nothing in this class restores either.
     */
    public void compressAd() {
        ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
        layoutParams.height = 0;
        mLinearLayout.setLayoutParams(layoutParams);
        mDividerView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
    }

    public LinearLayout getBaseLayout() {
        return mLinearLayout;
    }

    /**
     * Returns the layout-param width, which can be the MATCH_PARENT or WRAP_CONTENT constant
     * rather than a measured pixel width.
     */
    public int getAdCellWidth() {
        return mLinearLayout.getLayoutParams().width;
    }
}
