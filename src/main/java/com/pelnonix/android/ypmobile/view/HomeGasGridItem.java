/*
 * A home-screen gas-price cell that reuses the quick-search grid item but inflates its own layout
 * and supplies its own image and text views. init keeps the inflated view, and each getter finds
 * its child view through it, so the getters work only after init has run. setGasGridTypeForHome
 * restyles the texts and image for the home screen. setStationName, setStationPrice and
 * setGreenNumber fill in one station's name, price and price color. The price is split across two
 * text views, with the last digit apart from the rest.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.Locale;

public class HomeGasGridItem extends QuickSearchGridItem
{
    /**
     * Root returned by inflate; every getter searches its children here.
     */
    private View view;

    public HomeGasGridItem(final Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        // With this as the root, inflate attaches the layout and returns this, so the weighted
        // params below are set on the cell itself.
        this.view = inflate(context, R.layout.griditem_home_gas, this);
        // Wrap-content sizes with weight 1 let the cell share a LinearLayout row equally with
        // weighted siblings.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.view.setLayoutParams(layoutParams);
        // Only the main text view gets the margin adjustment, not the whole cell.
        ViewUtil.adjustTextViewMargins(this.getTextView());
    }

    public void setGasGridTypeForHome() {
        this.getStationName().setTextColor(Color.BLACK);
        // getDimension returns pixels as a float; the int cast drops the fraction.
        this.getStationName().setPadding(0, (int)this.getResources().getDimension(R.dimen.home_gas_text_padding_top), 0, 0);
        this.getTextView().setTextColor(Color.BLACK);
        // The unit is pixels, which matches getDimension, since it already returns pixels.
        this.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.home_qs_text_size));
        this.getPrice().setTextColor(Color.BLACK);
        this.getPriceLastCent().setTextColor(Color.BLACK);
        this.getImage().setBackgroundResource(R.drawable.bg_qs_circular_dark);
        // The cast assumes the image's parent is a RelativeLayout; width and height use the same
        // dimension, so the image is square.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getImage().getLayoutParams();
        layoutParams.height = (int)this.getResources().getDimension(R.dimen.home_qs_image_height);
        layoutParams.width = (int)this.getResources().getDimension(R.dimen.home_qs_image_height);
        // One padding dimension is applied to all four sides.
        this.getImage().setPadding((int)this.getResources().getDimension(R.dimen.home_qs_image_padding), (int)this.getResources().getDimension(R.dimen.home_qs_image_padding), (int)this.getResources().getDimension(R.dimen.home_qs_image_padding), (int)this.getResources().getDimension(R.dimen.home_qs_image_padding));
        this.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected ImageView getImage() {
        return this.view.findViewById(R.id.home_gas_photo);
    }

    @Override
    public TextView getTextView() {
        return this.view.findViewById(R.id.home_gas_text);
    }

    protected TextView getStationName() {
        return this.view.findViewById(R.id.home_gas_station_name);
    }

    protected TextView getPrice() {
        return this.view.findViewById(R.id.home_gas_station_price);
    }

    protected TextView getPriceLastCent() {
        return this.view.findViewById(R.id.home_gas_station_price_last_cent);
    }

    /**
     * true picks the first color value and false the second, and both price views get it, so the
     * whole part and the last digit always match.
     */
    public void setGreenNumber(final boolean b) {
        int n;
        if (b) {
            n = -9920712;
        }
        else {
            n = 0xFFFFBC00;
        }
        this.getPrice().setTextColor(n);
        this.getPriceLastCent().setTextColor(n);
    }

    public void setStationName(final String text) {
        this.getStationName().setText((CharSequence)text);
    }

    /**
     * Formats the price to three decimals and splits off the last digit, so 3.459 gives "3.45" and "9". A zero or
     * negative price leaves the earlier text in place.
     */
    public void setStationPrice(final double n) {
        if (n > 0.0) {
            final String text = String.format(Locale.US, "%.3f", n);
            this.getPrice().setText(text.subSequence(0, text.length() - 1));
            this.getPriceLastCent().setText((CharSequence)text.substring(text.length() - 1));
        }
    }
}
