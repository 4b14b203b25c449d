/*
 * Shows a single coupon as one row with a picture, an expiry badge, a title with an optional
 * percentage, the business name with city and state, prices and a count of further options. The
 * row is built in code from only a Context, and setData fills it. setData sets both the text and
 * the visibility of each optional part on every call.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class CouponHorizontalListItem extends RelativeLayout {

	private Context mContext;

	public CouponHorizontalListItem(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		mContext = context;
		RelativeLayout.inflate(context, R.layout.listitem_coupon_featured, this);
		ViewUtil.adjustTextViewMargins(this);

	}// end init()

	/**
	 * Each optional view is set to visible or gone in every branch below, so the result depends
	 * only on the coupon passed in.
	 */
	public void setData(BusinessCoupon data) {

		// With no image URL, the fallback drawable is inset by 10dp on each side; a loaded image
		// has its padding cleared back to 0.
		if (!TextUtils.isEmpty(data.imageUrl)) {
			ImageView img = (ImageView) findViewById(R.id.coupon_image);
			img.setPadding(0, 0, 0, 0);
			ImageLoadingUtil.getInstance().setGlideImageCenterCrop(mContext, data.imageUrl, img);
		} else {
			ImageView img = (ImageView) findViewById(R.id.coupon_image);
			int padding = ViewUtil.convertDp(10, getContext());
			img.setPadding(padding, padding, padding, padding);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_coupon_image));
		}

		TextView overlayTxt = (TextView) findViewById(R.id.coupon_image_overlay);
		int daysToExpire = UIUtil.getNumDaysToExpire(data);
		// Badge ranges: 1 to 10 days shows a count, singular at exactly 1 ("Expiring in 1 day",
		// "Expiring in 7 days"); 0 shows today; -1 shows expired; any other value, such as 11 or
		// -2, hides the badge.
		if (daysToExpire > 0 && daysToExpire <= 10) {
			if (daysToExpire == 1) {
				overlayTxt.setText(String.format("Expiring in %s day", daysToExpire));
			} else {
				overlayTxt.setText(String.format("Expiring in %s days", daysToExpire));
			}
			overlayTxt.setVisibility(View.VISIBLE);
		} else if (daysToExpire == 0) {
			overlayTxt.setText("Expiring today");
			overlayTxt.setVisibility(View.VISIBLE);
		} else if (daysToExpire == -1) {
			overlayTxt.setText("Expired");
			overlayTxt.setVisibility(View.VISIBLE);
		} else {
			overlayTxt.setVisibility(View.GONE);
		}

		TextView txtView = (TextView) findViewById(R.id.coupon_title);
		String title = data.title;
		CharSequence titleSpanned = "";
		// A null title or a parsing failure leaves the title empty; the exception is only printed,
		// and the row is still filled.
		try {
			if (title != null) {
				titleSpanned = Html.fromHtml(UIUtil.handleHtml(title));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A percentage of 25 puts "25% off - " before the title; the percent sign is passed in as
		// an argument rather than written into the format string.
		if (data.discountPercentage != null) {
			txtView.setText(String.format("%s%s off - %s", data.discountPercentage, "%", titleSpanned));
		} else {
			txtView.setText(titleSpanned);
		}

		txtView = (TextView) findViewById(R.id.business_name);
		txtView.setText(data.name);

		String businessAddress = UIUtil.formatAddress(null, data.city, data.state, null);
		txtView = (TextView) findViewById(R.id.business_address);
		txtView.setText(businessAddress);

		// With both prices, the estimate is shown struck through beside the discounted price; with
		// an estimate of 0, only the discounted price shows; with no discounted price, the whole
		// price block is hidden.
		if (data.estimatedDollars != 0 && data.discountPriceDollars != null) {
			findViewById(R.id.price_layout).setVisibility(View.VISIBLE);

			txtView = (TextView) findViewById(R.id.coupon_crossed_price);
			txtView.setText(String.format("$%s", UIUtil.formatCouponPrice(data.estimatedDollars)));
			txtView.setPaintFlags(txtView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			txtView.setVisibility(View.VISIBLE);

			txtView = (TextView) findViewById(R.id.coupon_price);
			txtView.setText(String.format("$%s", UIUtil.formatCouponPrice(data.discountPriceDollars)));
			txtView.setVisibility(View.VISIBLE);

		} else if (data.estimatedDollars == 0 && data.discountPriceDollars != null) {

			findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);

			txtView = (TextView) findViewById(R.id.coupon_price);
			txtView.setText(String.format("$%s", UIUtil.formatCouponPrice(data.discountPriceDollars)));
			txtView.setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.price_layout).setVisibility(View.GONE);
		}

		txtView = (TextView) findViewById(R.id.coupon_offers_options);
		// Only the options after the first are counted: 3 options format the string with 2, and
		// exactly 2 options format it with 1.
		if (data.couponOptions != null && data.couponOptions.length > 1) {
			String txt = String.format(getResources().getString(R.string.coupon_more_options), data.couponOptions.length - 1);
			if (data.couponOptions.length == 2) {
				txt = txt.substring(0, txt.length() - 1); // singular form: drops the last character
			}
			txtView.setText(txt);
			txtView.setVisibility(View.VISIBLE);
		} else {
			txtView.setVisibility(View.GONE);
		}

	}// end setData()

}// end class
