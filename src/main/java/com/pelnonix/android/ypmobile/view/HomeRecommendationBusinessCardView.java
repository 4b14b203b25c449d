/*
 * A home-screen recommendation card for one business. setData fills the name, address, distance
 * and rating and makes the card clickable. A tap opens the business detail screen and then sends
 * click logs. The page name given to setData is stored for those logs. Each click builds two
 * bundles: one for the adms log and one for the ypcst log, which also carries the business itself.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class HomeRecommendationBusinessCardView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	
	private Business business;
	/**
	 * Page name from setData, written to prop8, eVar8 and pagename in every click log.
	 */
	private String mPageName;

	public HomeRecommendationBusinessCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        // When the attribute is absent it defaults to true, and the text margins get adjusted.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.pelnonix.android.ypmobile.R.styleable.ViewPaddingBounds);
        boolean shouldAddMarginToViewTexts = ta.getBoolean(com.pelnonix.android.ypmobile.R.styleable.ViewPaddingBounds_isAdListItem, true);
        ta.recycle();

		init(context, shouldAddMarginToViewTexts);
	}

	private void init(Context context, boolean shouldAddMarginToViewTexts) {
		mContext = context;

		inflate(context, R.layout.view_recommondation_business_card, this);
		if(shouldAddMarginToViewTexts) ViewUtil.adjustTextViewMargins(this);
	}

	public void setData(Business b, String pageName) {
		business = b;
		mPageName = pageName;

		TextView name = ((TextView) findViewById(R.id.business_name));
		TextView address = ((TextView) findViewById(R.id.business_address));
		TextView distance = ((TextView) findViewById(R.id.business_distance));
		
		// A null business leaves every view unchanged and sets no click listener.
		if(business != null){
			findViewById(R.id.business_home_recommendation_card).setOnClickListener(this);
			
			// The name and address are written only when non-empty, leaving any earlier text; the
			// distance is written only alongside an address.
			if (!TextUtils.isEmpty(business.name)) name.setText(business.name);
			String addressStr = UIUtil.formatBusinessAddress(business, true);
			if (!TextUtils.isEmpty(addressStr)) {
				address.setText(addressStr);
				distance.setText(UIUtil.formatDistance(business.distance));
			}
			
			// Unlike the home grid cells, this shows the rating when ratingCount is above zero,
			// not when the average is.
			if(business.rateable && business.ratingCount > 0){
				RatingBar ratingBar = (RatingBar)findViewById(R.id.business_rating);
				ratingBar.setRating((float) business.averageRating);
				ratingBar.setSecondaryProgress(0);
				ratingBar.setVisibility(View.VISIBLE);
				
				String ratings = UIUtil.formatItemCount(business.ratingCount);
				TextView tv_ratings = (TextView)findViewById(R.id.business_rating_count);
				tv_ratings.setText(ratings);
				tv_ratings.setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.business_rating).setVisibility(View.GONE);
				findViewById(R.id.business_rating_count).setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the card's own id is handled, and setData attaches this listener only to that view.
		switch(v.getId()){
			case R.id.business_home_recommendation_card:
				openBusinessBPP(false);
				logClickEvents(0);
				break;
		}
	}

	private void openBusinessBPP(boolean openComments) {
		Intent intent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
		((BPPIntent)intent).setBusiness(business);

		// The cast requires a YPContainerActivity context; the name and address views are shared
		// under fixed transition names.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((YPContainerActivity)mContext,
				new Pair(findViewById(R.id.business_name), "businessName"),
				new Pair(findViewById(R.id.business_address), "businessAddress"));
		mContext.startActivity(intent, options.toBundle());
	}
	
	private void logClickEvents(int type) {
	    Bundle ypcst = new Bundle();
	    Bundle adms = new Bundle();

	    // For type 0 the link type is 1601 when the business has an external URL, and 1600
	    // otherwise with prop26 set to "timely"; both cases add LogUtil's click events. Any other
	    // type sends only the page-name fields.
	    if (type == 0) {
	        ypcst.putString("linkType", "1600");
	        adms.putString("prop6", "1600");
	        adms.putString("eVar6", "1600");

	        if (!TextUtils.isEmpty(business.externalUrl)) {
	            ypcst.putString("linkType", "1601");
	            adms.putString("prop6", "1601");
	            adms.putString("eVar6", "1601");
	            adms.putString("events", LogUtil.getClickEvents(business));
	        } else {
	            ypcst.putString("linkType", "1600");
	            adms.putString("prop6", "1600");
	            adms.putString("eVar6", "1600");
	            adms.putString("prop26", "timely");
	            adms.putString("events", LogUtil.getClickEvents(business));
	        }
	    }
	    adms.putString("prop8", mPageName);
	    adms.putString("eVar8", mPageName);
	    adms.putString("pagename", mPageName);

	    // The adms bundle is sent first; the business is added to the ypcst bundle only
	    // afterwards, and that bundle is logged second.
	    Log.admsClick(mContext, adms);

	    ypcst.putParcelable("business", business);
	    Log.ypcstClick(mContext, ypcst);
	}
}
