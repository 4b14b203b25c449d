/*
 * Connects one business row of the coupon list to its ClickListener. A tap on the swipe view's
 * content reports couponClick, and a tap on the delete button reports deleteClick.
 */
package com.pelnonix.android.ypmobile.favorite.coupon;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.androidtablet.ypmobile.R;

/**
 * ViewHolder for a business row in the coupon list
 */
public class AllCouponViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    CouponSwipeView couponSwipeView;
    final ClickListener listener;

    interface ClickListener {
        void couponClick(int position);
        void deleteClick(int position);
    }

    public AllCouponViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        this.listener = listener;
        couponSwipeView = (CouponSwipeView)itemView.findViewById(R.id.copon_swipe_view);
        couponSwipeView.mSwipeView.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v)
             {
                // The adapter position is read at tap time, so it follows earlier inserts and
                // removals, and it is NO_POSITION while the row is being removed.
                listener.couponClick(getAdapterPosition());
             }
         });

        itemView.findViewById(R.id.mybook_business_button_delete).setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.mybook_business_button_delete){
            listener.deleteClick(getAdapterPosition());
        }
    }

}
