/*
 * Holds the views of one coupon card, found in the inflated row, and forwards a tap anywhere on
 * the row to its ClickListener with the holder's current adapter position.
 */
package com.pelnonix.android.ypmobile.me;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.androidtablet.ypmobile.R;

public class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView title;
    TextView org;
    TextView cityState;
    TextView imageCaption;
    TextView currentPrice;
    TextView oldPrice;
    ImageView image;
    ClickListener listener;
    TextView offersOptions;
    TextView distance;

    /**
     * Implemented by CouponAdapter, which receives the position and opens the coupon details.
     */
    interface ClickListener {
        void couponClick(int position);
    }


    public CouponViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;

        Context cts = itemView.getContext();
        Typefaces.get(cts, "Roboto-Regular.ttf");
        Typefaces.get(cts, "Roboto-Medium.ttf");

        title = (TextView) itemView.findViewById(R.id.coupon_title);
        org = (TextView) itemView.findViewById(R.id.business_name);
        cityState = (TextView) itemView.findViewById(R.id.business_address);
        imageCaption = (TextView) itemView.findViewById(R.id.coupon_image_overlay);
        currentPrice = (TextView) itemView.findViewById(R.id.coupon_price);
        oldPrice = (TextView) itemView.findViewById(R.id.coupon_crossed_price);
        image = (ImageView) itemView.findViewById(R.id.coupon_image);
        // The whole row is the click target, so a tap anywhere on the card reaches onClick.
        itemView.setOnClickListener(this);
        offersOptions = (TextView) itemView.findViewById(R.id.coupon_offers_options);
        distance = (TextView) itemView.findViewById(R.id.coupon_distance_miles);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
        // mid-update, and the listener receives that value unchanged.
        listener.couponClick(getAdapterPosition());
    }
}
