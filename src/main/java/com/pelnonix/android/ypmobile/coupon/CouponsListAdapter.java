/*
 * Feeds a RecyclerView from one mixed list of DataBlob entries: business coupons, an optional
 * deals group kept at the head, and a loading row added at the tail while the next page is
 * fetched. getItemViewType maps each entry's class to a view type number, and onCreateViewHolder
 * and onBindViewHolder switch on that same number, so the three must stay in step. A tap on a
 * coupon or a deal flattens the list into a BusinessCoupon array, stores it in the CouponList
 * singleton, opens the detail screen at the matching index and logs the click. None of the list
 * mutators notifies the RecyclerView, so callers must do that after changing the list.
 */
package com.pelnonix.android.ypmobile.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.CouponFeaturesGroup;
import com.pelnonix.android.ypmobile.data.ListProgressBar;
import com.pelnonix.android.ypmobile.intent.CouponMIPIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.CouponList;
import com.pelnonix.android.ypmobile.view.CouponDealsView;
import com.pelnonix.android.ypmobile.view.CouponListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CouponsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Backing list for every row; getCouponList hands out this same instance, so changes made
     * through it show up in the adapter.
     */
    private ArrayList<DataBlob> mCouponsList;
    private Context mContext;
    private String category;
    private boolean isCategorySearch;

    public CouponsListAdapter(Context mContext, String category, boolean isCategorySearch) {
        this.mContext = mContext;
        mCouponsList = new ArrayList<>();
        this.category = category;
        this.isCategorySearch = isCategorySearch;
    }

    /**
     * Appends rather than replaces, so each page of results lands after the ones already shown;
     * call removeProgressView first, or the new page ends up after the loader row.
     */
    public void setCouponList(ArrayList<BusinessCoupon> coupons) {
        mCouponsList.addAll(coupons);
    }

    public void addProgressView(DataBlob progress) {
        mCouponsList.add(progress);
    }

    /**
     * Expects at least one entry, since it reads the last index without a check; it drops the tail
     * only when it is a ListProgressBar, so a second call in a row does nothing.
     */
    public void removeProgressView() {
        if (mCouponsList.get(mCouponsList.size() - 1) instanceof ListProgressBar) {
            mCouponsList.remove(mCouponsList.size() - 1);
        }
    }

    /**
     * Index 0 is where launchCouponDetails and addCouponDealsToList look for the deals group, so
     * it must go in at the head.
     */
    public void addDealsList(DataBlob deals) {
        mCouponsList.add(0, deals);
    }

    public ArrayList<DataBlob> getCouponList() {
        return mCouponsList;
    }

    public int getCouponListSize() {
        return mCouponsList.size();
    }

    /**
     * View types 0, 1 and 2 are the values returned by getItemViewType; the -1 it returns for any
     * other entry falls through here to null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_view, parent, false);
            return new CouponViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_loader, parent, false);
            ProgressViewHolder viewHolder = new ProgressViewHolder(view);
            viewHolder.progressBar.setIndeterminate(true);
            return viewHolder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_deals_holder, parent, false);
            return new CouponDealsViewHolder(view);
        }
        return null;
    }

    /**
     * Binds by the type of the entry at this position, so the casts hold only while
     * getItemViewType and the list agree.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            CouponViewHolder viewHolder = (CouponViewHolder) holder;
            viewHolder.mCouponListItem.setData((BusinessCoupon) mCouponsList.get(position));
            // onClick reads this adapter position back from the tag. The position counts a deals
            // row at the head as one entry, and launchCouponDetails corrects for that.
            viewHolder.mCouponListItem.setTag(position);
            viewHolder.mCouponListItem.setOnClickListener(this);
        } else if (type == 1) {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            CouponDealsViewHolder viewHolder = (CouponDealsViewHolder) holder;
            // Deals taps go through dealsListener with isDealsClicked true, so their tag is used
            // as the index without the head-row correction.
            viewHolder.mDealsView.setListener(dealsListener);
            viewHolder.mDealsView.setData((CouponFeaturesGroup) mCouponsList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mCouponsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataBlob localEntry = mCouponsList.get(position);
        if (localEntry instanceof BusinessCoupon) {
            return 0;
        } else if (localEntry instanceof ListProgressBar) {
            return 1;
        } else if (localEntry instanceof CouponFeaturesGroup) {
            return 2;
        }
        return -1;
    }

    /**
     * The adapter listens on every coupon row and acts only for views with the coupon_view id, the
     * same id that CouponViewHolder looks up.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.coupon_view) {
            launchCouponDetails((int) view.getTag(), false);
        }
    }

    private View.OnClickListener dealsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchCouponDetails((int) v.getTag(), true);
        }
    };

    private class CouponViewHolder extends RecyclerView.ViewHolder {
        CouponListItem mCouponListItem;

        CouponViewHolder(View itemView) {
            super(itemView);
            mCouponListItem = (CouponListItem) itemView.findViewById(R.id.coupon_view);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_loader);
        }
    }

    private static class CouponDealsViewHolder extends RecyclerView.ViewHolder {
        CouponDealsView mDealsView;

        CouponDealsViewHolder(View itemView) {
            super(itemView);
            mDealsView = (CouponDealsView) itemView.findViewById(R.id.coupon_deals_holder);
        }
    }

    /**
     * Flattens a list whose head may be a deals group: the group entry is replaced by its own
     * coupons, in order, ahead of the rest. For example, a group of 2 coupons followed by 3
     * coupons yields an array of 5, with the group's coupons at indexes 0 and 1. The list must not
     * be empty, and after flattening it must hold only BusinessCoupon entries, or toArray throws
     * ArrayStoreException.
     */
    public BusinessCoupon[] addCouponDealsToList(ArrayList<DataBlob> result) {
        if (result.get(0) instanceof CouponFeaturesGroup) {
            ArrayList<DataBlob> list = new ArrayList<>(result.subList(1, result.size()));
            list.addAll(0, Arrays.asList(((CouponFeaturesGroup) result.get(0)).coupons));
            return list.toArray((new BusinessCoupon[list.size()]));
        } else {
            return result.toArray((new BusinessCoupon[result.size()]));
        }
    }

    /**
     * Maps a tapped row to an index into the flattened array. It passes the array through the
     * CouponList singleton and the index through the intent, then logs the click against that
     * coupon.
     */
    private void launchCouponDetails(int currentIndex, boolean isDealsClicked) {
        CouponMIPIntent intent = new CouponMIPIntent(mContext);
        // A trailing loader is left out of a copy before flattening, and stays in the adapter's own
        // list (and on screen) until its page arrives. Otherwise a ListProgressBar would reach the
        // BusinessCoupon array.
        ArrayList<DataBlob> coupons = new ArrayList<>(mCouponsList);
        if (coupons.get(coupons.size() - 1) instanceof ListProgressBar) {
            coupons.remove(coupons.size() - 1);
        }
        // The singleton must be filled before the detail screen starts, and the logging below
        // reads the coupon back from it at the final index.
        CouponList.getInstance().mBusinessCoupons = addCouponDealsToList(coupons);
        if (mCouponsList.get(0) instanceof CouponFeaturesGroup && !isDealsClicked) {
            // A coupon row's adapter position counts the deals row as one entry, while the
            // flattened array puts all of the group's coupons in its place. With a group of 3
            // coupons, the row at position 1 becomes index 3 + 1 - 1 = 3, the first coupon after
            // the deals.
            currentIndex = ((CouponFeaturesGroup) mCouponsList.get(0)).coupons.length + currentIndex - 1;
        }
        intent.setCouponsCategory(category, isCategorySearch);
        intent.setCouponIndex(currentIndex);
        ((YPContainerActivity) mContext).startActivityWithAnimation(intent);

        // Logging works on a fresh Business built from the coupon's listing fields rather than on
        // the coupon itself.
        Business business = new Business();
        copyBusinessInformation(CouponList.getInstance().mBusinessCoupons[currentIndex], business);

        loggingItemClickClick(business);
        loggingItemClickImpression(business);
    }

    private void loggingItemClickImpression(Business business) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("business", business);
        Log.ypcstImpression(mContext, bundle);
    }

    private void loggingItemClickClick(Business business) {
        String result;
        // Picks the event list by listing. A tier of 70 to 79, or exactly 90, gives
        // "event3,event68". Otherwise a listing type of "free" gives "event3,event67", and
        // anything else gives "event3,event66". A tier of 75 therefore wins over a free listing
        // type.
        if ((70 <= business.tier && business.tier <= 79) || business.tier == 90) {
            result = "event3," + "event68";
        } else if ("free".equals(business.listingType)) {
            result = "event3," + "event67";
        } else {
            result = "event3," + "event66";
        }

        // The same click goes to two loggers: this bundle with the fixed page name and events goes
        // to Log.admsClick, then a second bundle carrying the business goes to Log.ypcstClick.
        Bundle admsBundle = new Bundle();
        admsBundle.putString("prop6", "4");
        admsBundle.putString("eVar6", "4");
        admsBundle.putString("prop8", "search_results_deals");
        admsBundle.putString("eVar8", "search_results_deals");
        admsBundle.putString("events", result);
        Log.admsClick(mContext, admsBundle);

        Bundle ypcBundle = new Bundle();
        ypcBundle.putString("linkType", "4");
        ypcBundle.putParcelable("business", business);
        Log.ypcstClick(mContext, ypcBundle);
    }

    /**
     * Copies field by field into the given Business; any Business field not listed here keeps its
     * default.
     */
    private void copyBusinessInformation(BusinessCoupon coupon, Business business) {
        business.name = coupon.name;
        business.address = coupon.address;
        business.city = coupon.city;
        business.state = coupon.state;
        business.zip = coupon.zip;
        business.phone = coupon.phone;
        business.distance = coupon.distance;
        business.averageRating = coupon.averageRating;
        business.ratingCount = coupon.ratingCount;
        business.impression = coupon.impression;
        business.tier = coupon.tier;
        business.listingType = coupon.listingType;
    }
}
