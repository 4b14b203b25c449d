/*
 * Keeps rows as plain Objects so business rows and a loading row can share one list. The list
 * stays null until the first addAll copies the data in; later calls append and announce only the
 * new range. AllCouponViewHolder reports taps back through couponClick and deleteClick. Both first
 * flatten every business's coupons into one list, copying the business details onto each coupon.
 * couponClick then opens that list in a CouponMIPIntent at the tapped index, while deleteClick
 * removes the row and reports the deletion to CouponActivity, the sessions and a broadcast. Both
 * casts need the context to be a CouponActivity.
 */
package com.pelnonix.android.ypmobile.favorite.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.ListProgressBar;
import com.pelnonix.android.ypmobile.intent.CouponMIPIntent;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

/*
 * Adapter listing the saved businesses with coupons, plus a progress row while loading
 *
 */
public class AllCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AllCouponViewHolder.ClickListener, SwipeOptionsView.OnSwipeListener {

    private Context context;
    /**
     * Null until the first addAll. getItemCount and clear both allow for that, while the binding
     * methods expect it to be set.
     */
    private ArrayList<Object> coupons;
    private RecyclerView mRecyclerView;

    public AllCouponAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.mRecyclerView = recyclerView;
    }

    /**
     * The first call copies the data into a new list and refreshes everything. After that, 10 rows
     * plus 5 new ones notify an insert at position 10 with count 5.
     */
    public void addAll(ArrayList<Business> data) {
        if (coupons == null) {
            coupons = new ArrayList<>(data);
            this.notifyDataSetChanged();
        } else {
            int posiStart = coupons.size();
            coupons.addAll(data);
            notifyItemRangeInserted(posiStart, data.size());
        }
    }

    /**
     * Only a trailing ListProgressBar is removed, so calling this when no loading row is shown
     * does nothing.
     */
    public void removeProgressView() {
        if (coupons != null && coupons.size() > 0 && coupons.get(coupons.size() - 1) instanceof ListProgressBar) {
            int removePosi = coupons.size() - 1;
            coupons.remove(removePosi);
            notifyItemRemoved(removePosi);
        }
    }

    public void clear() {
        if (coupons != null) {
            coupons.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_all_copons, parent, false);
            // The holder gets this adapter as its ClickListener, so both row taps come back to
            // couponClick and deleteClick.
            return new AllCouponViewHolder(rowView, this);
        } else if (viewType == 1) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_progress_loader, parent, false);
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(rowView);
            progressViewHolder.progressBar.setIndeterminate(true);
            return progressViewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object object = coupons.get(position);
        if (object instanceof Business) {
            AllCouponViewHolder holder = (AllCouponViewHolder) viewHolder;
            holder.couponSwipeView.setData((Business) object);
            // Registering this adapter lets a row that swipes open close the others through
            // onSwipeOptions.
            holder.couponSwipeView.setOnSwipeListener(this);
        } else if (object instanceof ListProgressBar) {
            ((ProgressViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = coupons.get(position);
        if (object instanceof Business) {
            return 0;
        } else if (object instanceof ListProgressBar) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return (coupons == null) ? 0 : coupons.size();
    }

    // interface method for click event
    @Override
    public void couponClick(int position) {
        // Flattens the coupons of every business row, in row order: a business with 2 coupons
        // followed by one with 3 gives 5 entries, indexed 0 to 4. Each coupon is updated in place
        // with its business's name, address, phone, location, distance, rating data and
        // impression, and is marked inMyBook.
        ArrayList<BusinessCoupon> myBookCoupons = new ArrayList<>();
        for (int i = 0; i < coupons.size(); i++) {
            Object object = coupons.get(i);
            if (object instanceof Business) {
                Business myBookBiz = (Business) object;
                for (int j = 0; j < myBookBiz.coupons.length; j++) {

                    myBookBiz.coupons[j].name = myBookBiz.name;
                    myBookBiz.coupons[j].address = myBookBiz.address;
                    myBookBiz.coupons[j].phone = myBookBiz.phone;
                    myBookBiz.coupons[j].city = myBookBiz.city;
                    myBookBiz.coupons[j].state = myBookBiz.state;
                    myBookBiz.coupons[j].zip = myBookBiz.zip;
                    myBookBiz.coupons[j].distance = myBookBiz.distance;
                    myBookBiz.coupons[j].averageRating = myBookBiz.averageRating;
                    myBookBiz.coupons[j].ratingCount = myBookBiz.ratingCount;
                    myBookBiz.coupons[j].impression = myBookBiz.impression;
                    myBookBiz.coupons[j].inMyBook = true;

                    myBookCoupons.add(myBookBiz.coupons[j]);
                }
            }
        }

        // The tapped row position becomes the starting coupon index. The result comes back to
        // CouponActivity under request code 0.
        CouponMIPIntent intent = new CouponMIPIntent(context);
        intent.setCoupons(myBookCoupons.toArray(new BusinessCoupon[myBookCoupons.size()]));
        intent.setCouponIndex(position);
        ((CouponActivity) context).startActivityForResult(intent, 0);
    }

    /**
     * Visits only attached children whose holder is a coupon row. It leaves the given view open
     * and closes the options and call demo panels of the rest.
     */
    private void closeOtherSwipeViews(View swipeView) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) != null &&
                    mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) instanceof AllCouponViewHolder) {
                SwipeOptionsView otherSwipeView = ((AllCouponViewHolder) mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i))).couponSwipeView;
                if (otherSwipeView != swipeView) {
                    if (otherSwipeView.isOptionsOpen()) {
                        otherSwipeView.setOptionsOpen(false, true);
                    }
                    if (otherSwipeView.isCallOpenForDemo()) {
                        otherSwipeView.setCallDemoOpen(false);
                    }
                }
            }
        }
    }

    @Override
    public void onSwipeOptions(View swipeView, boolean swipedOpen) {
        if (swipedOpen) {
            closeOtherSwipeViews(swipeView);
        }
    }

    /**
     * Dismiss and call swipes trigger nothing in this list.
     */
    @Override
    public void onSwipeDismiss(View swipeView) {
    }

    @Override
    public void onSwipeCall(View swipeView) {
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_loader);
        }
    }

    @Override
    public void deleteClick(int position) {
        // A second tap while the row's removal animation runs reports NO_POSITION (-1).
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The flattened list is built before the row is removed, so it still covers every
        // business, the same way as in couponClick.
        ArrayList<BusinessCoupon> myBookCoupons = new ArrayList<>();
        Object object = coupons.get(position);

        if (object instanceof Business) {
            for (int i = 0; i < coupons.size(); i++) {
                Object item = coupons.get(i);
                if (item instanceof Business) {
                    Business myBookBiz = (Business) item;
                    for (int j = 0; j < myBookBiz.coupons.length; j++) {
                        myBookBiz.coupons[j].name = myBookBiz.name;
                        myBookBiz.coupons[j].address = myBookBiz.address;
                        myBookBiz.coupons[j].phone = myBookBiz.phone;
                        myBookBiz.coupons[j].city = myBookBiz.city;
                        myBookBiz.coupons[j].state = myBookBiz.state;
                        myBookBiz.coupons[j].zip = myBookBiz.zip;
                        myBookBiz.coupons[j].distance = myBookBiz.distance;
                        myBookBiz.coupons[j].averageRating = myBookBiz.averageRating;
                        myBookBiz.coupons[j].ratingCount = myBookBiz.ratingCount;
                        myBookBiz.coupons[j].impression = myBookBiz.impression;
                        myBookBiz.coupons[j].inMyBook = true;
                        myBookCoupons.add(myBookBiz.coupons[j]);
                    }
                }
            }
            Business myBookBiz = (Business) object;
            // Once no rows remain after the removal, the activity is asked to show its empty
            // content.
            coupons.remove(position);
            notifyItemRemoved(position);
            ((CouponActivity) context).couponsDeleted(myBookBiz);
            if (coupons.size() == 0) {
                ((CouponActivity) context).setToEmptyContent();
            }
            // The coupon passed to both sessions and to the broadcast is the one at the tapped
            // row's index in the flattened list built above.
            Data.mipSession().setMyBookCouponDeleted(myBookCoupons.get(position).id);
            Data.myBookSession().deleteCoupon(myBookCoupons.get(position).id);
            YPBroadcast.myBookCouponRemoved(context, myBookCoupons.get(position));

        }
    }
}
