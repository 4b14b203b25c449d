/*
 * Row for a secondary action. It inflates the row layout, and callers fill in its title and
 * optional icon, decide whether the chevron shows, and toggle the top and bottom dividers to suit
 * the row's place in a list.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPSecondaryActionItem extends RelativeLayout {
    public BPPSecondaryActionItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_bpp_secondary_action, this);
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * Only the top divider can be hidden again; this class only ever shows the bottom divider.
     */
    public void hideTopBoarderLine() {
        findViewById(R.id.bpp_secondary_divider).setVisibility(GONE);
    }

    public void showTopBoarderLine() {
        findViewById(R.id.bpp_secondary_divider).setVisibility(VISIBLE);
    }

    public void showBottomBoarderLine() {
        findViewById(R.id.bpp_secondary_bottom_divider).setVisibility(VISIBLE);
    }

    /**
     * The title gets new LinearLayout params on every call: width 0 with weight 1, so it takes the
     * space left in the row. Its margins are 16dp before and 32dp after, converted to pixels.
     */
    public void setTitle(String title, boolean hasCTA) {
        TextView primaryText = findViewById(R.id.bpp_secondary_title);
        primaryText.setText(title);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        layoutParams.setMargins(ViewUtil.convertDp(16, getContext()), 0,
                ViewUtil.convertDp(32, getContext()), 0);
        primaryText.setLayoutParams(layoutParams);
        // The chevron is only ever hidden here, never shown again, so a reused row stays without
        // it after a call with hasCTA false.
        if (!hasCTA) {
            findViewById(R.id.bpp_secondary_chevron).setVisibility(GONE);
        }
    }

    public void setDrawableAndTitle(int resId, String title) {
        TextView primaryText = findViewById(R.id.bpp_secondary_title);
        primaryText.setText(title);
        ImageView icon = findViewById(R.id.bpp_secondary_icon);
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        icon.setImageDrawable(drawable);
        icon.setVisibility(VISIBLE);
    }

    /**
     * Does the same steps as setDrawableAndTitle: it sets the title, loads the drawable by
     * resource id and makes the icon visible.
     */
    public void setDrawableAndTitleForNotes(int resId, String title) {
        TextView primaryText = findViewById(R.id.bpp_secondary_title);
        primaryText.setText(title);
        ImageView icon = findViewById(R.id.bpp_secondary_icon);
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        icon.setImageDrawable(drawable);
        icon.setVisibility(VISIBLE);
    }
}
