/*
 * Fills a featured-deals container with one row per coupon in a group, then gives every row the
 * height of the tallest one so the rows line up.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.CouponFeaturesGroup;
import com.pelnonix.androidtablet.ypmobile.R;

public class CouponDealsView extends LinearLayout {

	private View mView;
	private Context mContext;
	private OnClickListener mListener;

	public CouponDealsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}// end constructor

	void init(Context context) {
		mContext = context;
		mView = LinearLayout.inflate(context, R.layout.view_coupon_featured_deals, this);
	}// end init()

	/**
	 * The click listener is read as each row is created, so setListener must be called before
	 * setData; rows built earlier keep whatever listener was set then. Old rows are removed first,
	 * so each call replaces the rows instead of adding to them.
	 */
	public void setData(CouponFeaturesGroup data) {
		mView.findViewById(R.id.featured_coupons_deals_layout).setVisibility(VISIBLE);
		LinearLayout parentLayout = (LinearLayout) mView.findViewById(R.id.featured_coupons_deals);
		parentLayout.removeAllViews();
		int itemHeight = 0;
		
		for (int i = 0; i < data.coupons.length; i++) {
			
			CouponHorizontalListItem item = new CouponHorizontalListItem(mContext);
			item.setData(data.coupons[i]);
			// The tag holds the coupon's index in data.coupons, which lets the one shared listener
			// tell the rows apart.
			item.setTag(i);
			item.setOnClickListener(mListener);
			parentLayout.addView(item);

			// getHeight is read right after ViewUtil.measureAndLayout on each row; with rows of
			// 120 and 150 pixels, itemHeight ends at 150.
			ViewUtil.measureAndLayout(item);
			if (itemHeight < item.getHeight()) {
				itemHeight = item.getHeight();
			}
			
		}

		// In this second pass, each row's layout params get the tallest height so all rows match;
		// an empty group adds no rows and leaves itemHeight at 0.
		for (int i = 0; i < parentLayout.getChildCount(); i++) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentLayout.getChildAt(i).getLayoutParams();
			params.height = itemHeight;
		}
		
	}// end setData()
	
	public void setListener(OnClickListener clickListener) {
		mListener = clickListener;
	}//end setListener();

}// end class
