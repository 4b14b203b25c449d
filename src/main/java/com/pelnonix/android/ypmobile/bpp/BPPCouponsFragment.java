/*
 * Shows a business's coupons, or its related coupons, as a list collapsed to three rows.
 * newInstance stores the business and the related flag in the arguments. onCreate picks the
 * matching array, and onCreateView builds one CouponListItem per coupon. The show-all text and
 * chevron toggle the rows past the third. Tapping a row opens the coupon detail screen at that
 * coupon's index.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.intent.CouponMIPIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.view.CouponListItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPCouponsFragment extends Fragment implements View.OnClickListener{

    private Business mBusiness;
    private BusinessCoupon[] mCouponsArray;
    /**
     * Fixed at creation: true reads the business's relatedCoupons, false reads its coupons.
     */
    private boolean mIsRelatedCoupon;
    /**
     * True while rows past the third are shown. It is reset to false each time the view is built.
     */
    private boolean mCouponExpanded;

    private View mView;


    public static BPPCouponsFragment newInstance(Business business, boolean relatedCoupons) {
        BPPCouponsFragment fragment = new BPPCouponsFragment();
        Bundle args = new Bundle();
        args.putParcelable("business", business);
        args.putBoolean("related_coupon", relatedCoupons);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBusiness = getArguments().getParcelable("business");
        mIsRelatedCoupon = getArguments().getBoolean("related_coupon");
        // The chosen array must be non-null, since setupCouponsView reads its length directly.
        if(mIsRelatedCoupon)
            mCouponsArray = mBusiness.relatedCoupons;
        else
            mCouponsArray = mBusiness.coupons;

        Bundle args = new Bundle();
        args.putParcelable("business", mBusiness);
        args.putBoolean("related_coupon", mIsRelatedCoupon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_bpp_coupons, container, false);

        // Each new view starts collapsed, which matches the visibility addCouponView gives the
        // rows.
        mCouponExpanded = false;
        setupCouponsView();

        return mView;
    }


    /**
     * Sets up Coupons View
     */
    private void setupCouponsView(){
        LinearLayout parent = mView.findViewById(R.id.bpp_coupon_container);
        // The toggle appears only for more than three coupons. For example, five coupons show
        // "Show all 5" with rows 3 and 4 hidden. With three or fewer, every row is visible and no
        // toggle shows.
        if(mCouponsArray.length>3) {
            TextView seeAllTextView = mView.findViewById(R.id.bpp_coupon_view_all_top);
            seeAllTextView.setText(String.format("Show all %s", mCouponsArray.length));
            seeAllTextView.setVisibility(View.VISIBLE);
            seeAllTextView.setOnClickListener(this);

            mView.findViewById(R.id.coupon_more_icon).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.coupon_more_icon).setOnClickListener(this);
        }

        for(int idx=0; idx < mCouponsArray.length; idx++){
            BusinessCoupon coupon = mCouponsArray[idx];
            addCouponView(coupon, idx, parent);
        }
    }
    /**
     * Add Coupon View
     */
    private void addCouponView(BusinessCoupon coupon, int idx, LinearLayout parent) {
        CouponListItem row = new CouponListItem(getActivity());
        row.setData(coupon);
        // The row id is its index in mCouponsArray. onClick passes it on as the coupon index.
        row.setId(idx);
        row.setOnClickListener(this);

        if(idx<3){
            row.setVisibility(View.VISIBLE);
        }else{
            row.setVisibility(View.GONE);
        }

        parent.addView(row);
    }

    private void changeVisibility() {
        LinearLayout parent = mView.findViewById(R.id.bpp_coupon_container);

        if(mCouponExpanded){
            // Starts at child 3 because the first three rows always stay visible. This relies on
            // the container holding only the coupon rows, in array order.
            for(int i=3;i<parent.getChildCount();i++)
                parent.getChildAt(i).setVisibility(View.VISIBLE);
        }else{
            for(int i=3;i<parent.getChildCount();i++)
                parent.getChildAt(i).setVisibility(View.GONE);
        }
    }

    private void handleShowAll(){
        // Flips the state, updates row visibility, then swaps the label and chevron. Expanded
        // shows the show-less text with an up chevron. Collapsed restores "Show all N" with a down
        // chevron.
        if(!mCouponExpanded){
            mCouponExpanded = true;
            changeVisibility();
            TextView showAllView = mView.findViewById(R.id.bpp_coupon_view_all_top);
            showAllView.setText(getString(R.string.bpp_coupon_show_less));
            ((ImageView)mView.findViewById(R.id.coupon_more_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_bpp_hours_chevron_up));

        }else{
            mCouponExpanded = false;
            changeVisibility();
            TextView showLessView = mView.findViewById(R.id.bpp_coupon_view_all_top);
            showLessView.setText(String.format("Show all %s", mCouponsArray.length));
            ((ImageView)mView.findViewById(R.id.coupon_more_icon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_bpp_hours_chevron_down));
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the toggle text or icon expands or collapses the list. Any other id,
        // including each row whose id is its index, opens the coupon screen with the full array
        // and the tapped index, then logs a coupon click.
        switch (v.getId()){
            case R.id.bpp_coupon_view_all_top:
            case R.id.coupon_more_icon:
                handleShowAll();
                break;
            case R.id.bpp_coupon_list_item:
            default:
                CouponMIPIntent couponMIPIntent = new CouponMIPIntent(getContext());
                couponMIPIntent.setBusiness(mBusiness);
                couponMIPIntent.setCoupons(mCouponsArray);
                couponMIPIntent.setCouponIndex(v.getId());
                startActivity(couponMIPIntent);
                BPPLogging.getInstance().logClick(getContext(), R.id.bpp_coupon_list_item, mBusiness);
                break;
        }
    }
}
