/*
 * Swipeable history row for one business. The front view shows photo, name, address, an optional
 * rating and the visit date; behind it is an options view whose notes button is hidden and whose
 * delete button is wired to this class. setData fills the front view and sets its tap handler,
 * which logs the click and opens the business page for that business. Delete hides both views,
 * tags the button with the current history entry and passes it to the listener given at
 * construction.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.MyHistoryBusiness;
import com.pelnonix.android.ypmobile.history.HistoryLogging;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class MyHistoryBusinessItem extends SwipeOptionsView implements View.OnClickListener
{
	private OnClickListener mClickListener;
	private View mSwipeView;
	private View mOptionsView;
	private MyHistoryBusiness mHistoryBusiness;
	private Context mContext;
	
	public MyHistoryBusinessItem(Context context, OnClickListener clickListener, int position) {
		super(context);
		mClickListener = clickListener;
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		mSwipeView = FrameLayout.inflate(context, R.layout.listitem_history_business, null);
		mOptionsView = FrameLayout.inflate(context, R.layout.listitem_favorite_business_options, null);
		mOptionsView.findViewById(R.id.mybook_business_button_notes).setVisibility(View.GONE);
		mOptionsView.findViewById(R.id.mybook_business_button_delete).setOnClickListener(this);
		setBackgroundColor(context.getResources().getColor(R.color.delete_red_Color));
		setSwipeView(mSwipeView);
		setOptionsView(mOptionsView);
		ViewUtil.adjustTextViewMargins(this);
	}

	public void setData(final MyHistoryBusiness historyBusiness) {
		mHistoryBusiness = historyBusiness;
		final Business business = historyBusiness.business;
		
		YPNetworkImageView photo = (YPNetworkImageView) findViewById(R.id.myhistory_business_photo);
		ImageView photoOverlay = (ImageView) findViewById(R.id.myhistory_business_photo_overlay);

		// Resets padding, background and overlay before choosing an image, so nothing from an
		// earlier setData call stays on the row.
		photo.setPadding(0, 0, 0, 0);
		photo.setBackground(null);
		photoOverlay.setVisibility(View.GONE);

		// A thumbnail is used when photos may be shown or a video image or yp360Id exists;
		// otherwise the default image is set.
		if(business.photosDisplayAllowed || business.videoImageUrl != null || business.yp360Id != null)
		{
			PhotoUtil.setBusinessThumbnail(mContext, business, photo, photoOverlay);
		}
		else
		{
			PhotoUtil.setDefaultImage(mContext, business, photo, photoOverlay);
		}

		TextView name = (TextView) findViewById(R.id.myhistory_business_name);
		name.setText(business.name);

		TextView address = (TextView) findViewById(R.id.myhistory_business_address);
		String formatAddress = UIUtil.formatBusinessAddress(business);
		address.setText(formatAddress);

		// Rating views show only for a rateable business with at least one rating. Otherwise both
		// are hidden, so stale values never show.
		if(business.rateable && business.ratingCount > 0)
		{
			RatingBar rating = (RatingBar) findViewById(R.id.myhistory_business_rating);
			rating.setRating((float)business.averageRating);
			rating.setSecondaryProgress(0);
			rating.setVisibility(View.VISIBLE);

			String count = UIUtil.formatItemCount(business.ratingCount);	
			TextView ratingCount = (TextView) findViewById(R.id.myhistory_business_rating_count);
			ratingCount.setText(count);
			ratingCount.setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.myhistory_business_rating).setVisibility(View.GONE);
			findViewById(R.id.myhistory_business_rating_count).setVisibility(View.GONE);
		}

		// The date uses the pattern "MM/dd/yyyy". The "%s" format returns the same text, and a
		// null becomes "null".
		String timestamp = UIUtil.formatMyHistoryUpdated(historyBusiness.timestamp, "MM/dd/yyyy");
		TextView timestampView = (TextView) findViewById(R.id.myhistory_business_timestamp);
		String displayText = String.format("%s", timestamp);
		timestampView.setText(displayText);
		
		// The handler captures this call's historyBusiness, and each setData replaces it, so a tap
		// opens the business last set.
		mSwipeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryLogging.logBusinessItemClick(historyBusiness, mContext, "history_businesses");
				BPPIntent intent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
				intent.setBusiness(historyBusiness.business);
				
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the delete button is handled; clicks from any other view are ignored.
		if((v.getId() == R.id.mybook_business_button_delete))
		{
			// Both views are hidden right away, before the listener acts on the entry.
			mSwipeView.setVisibility(View.GONE);
			mOptionsView.setVisibility(View.GONE);
			// The tag carries the history entry, so a listener shared by many rows knows which one
			// to remove.
			v.setTag(mHistoryBusiness);
			mClickListener.onClick(v);
		}
	}
}
