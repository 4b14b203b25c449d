/*
 * Shows one coupon in a list row, with a downloaded or default picture, an expiry badge, a title,
 * the business name with city and state, a distance, a price or percentage, and a count of further
 * options. Both constructors inflate the same row layout, so the row can be created in code or
 * from XML. setData decides for each coupon which parts show. The price block also holds the
 * distance, so its visibility depends on both.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class CouponListItem extends RelativeLayout {

	private Context mContext;

	public CouponListItem(Context context) {
		super(context);
		this.init(context);
	}

	public CouponListItem(Context context, AttributeSet attribs) {
		super(context, attribs);
		this.init(context);
	}

	private void init(Context context) {
		mContext = context;
		RelativeLayout.inflate(context, R.layout.listitem_coupon, this);
		ViewUtil.adjustTextViewMargins(this);
	}// end init()

	public void setData(BusinessCoupon data) {

		// The remote image is used only when a URL is present and the source code is neither "YPC"
		// nor "CS". Otherwise a separate default ImageView is shown with 10dp padding and the
		// remote one is hidden, so exactly one of the two is visible afterwards.
		if (!TextUtils.isEmpty(data.imageUrl) && !data.sourceCode.equals("YPC") && !data.sourceCode.equals("CS")) {
			findViewById(R.id.default_coupon_image).setVisibility(View.GONE);
			ImageView img = (ImageView) findViewById(R.id.coupon_image);
			img.setPadding(0, 0, 0, 0);
			img.setVisibility(View.VISIBLE);
			ImageLoadingUtil.getInstance().setGlideImageCenterCrop(mContext, data.imageUrl, img);
		} else {
			ImageView img = (ImageView) findViewById(R.id.default_coupon_image);
			int padding = ViewUtil.convertDp(10, getContext());
			img.setPadding(padding, padding, padding, padding);
			img.setVisibility(View.VISIBLE);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_coupon_image));
			findViewById(R.id.coupon_image).setVisibility(View.GONE);
		}

		TextView overlayTxt = (TextView) findViewById(R.id.coupon_image_overlay);
		int daysToExpire = UIUtil.getNumDaysToExpire(data);
		// Badge: 1 to 10 days shows a count, singular at 1; 0 shows "Expiring today"; -1 shows
		// "Expired"; other values, such as 12, hide the badge.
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
		// A null title or a parsing error leaves titleSpanned empty, and that later selects the
		// fallback offer text.
		try {
			if (title != null) {
				titleSpanned = Html.fromHtml(UIUtil.handleHtml(title));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The percentage prefix is used only when a price also exists. A coupon with 30% and no
		// prices shows its plain title, and its percentage appears in the price slot below
		// instead.
		if (data.discountPercentage != null && (data.estimatedDollars > 0 || !TextUtils.isEmpty(data.discountPriceDollars))) {
			txtView.setText(String.format("%s%s off - %s", data.discountPercentage, "%", titleSpanned));
		} else {
			if (!TextUtils.isEmpty(titleSpanned)) {
				txtView.setText(titleSpanned);
			} else {
				txtView.setText(getResources().getString(R.string.coupon_view_offer));
			}
		}
		txtView = (TextView) findViewById(R.id.business_name);
		txtView.setText(data.name);

		String businessAddress = UIUtil.formatAddress(null, data.city, data.state, null);
		txtView = (TextView) findViewById(R.id.business_address);
		txtView.setText(businessAddress);

		// A positive distance also makes the price block visible, and the last price branch keeps
		// it visible in that case, so a distance can show with no price beside it.
		if (data.distance > 0) {
			txtView = (TextView) findViewById(R.id.coupon_distance_miles);
			txtView.setText(UIUtil.formatDistance(data.distance));
			txtView.setVisibility(View.VISIBLE);

			findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.coupon_distance_miles).setVisibility(View.GONE);
		}

		// Price cases in order: an estimate plus a discounted price gives a struck-through
		// estimate and the discounted price; no estimate gives only the discounted price; no
		// estimate and no discounted price but a percentage gives, for example, "30% Off";
		// otherwise both price texts are hidden.
		if (data.estimatedDollars != 0 && !TextUtils.isEmpty(data.discountPriceDollars)) {
			findViewById(R.id.price_layout).setVisibility(View.VISIBLE);

			txtView = (TextView) findViewById(R.id.coupon_crossed_price);
			txtView.setText(String.format("$%s", UIUtil.formatCouponPrice(data.estimatedDollars)));
			txtView.setPaintFlags(txtView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			txtView.setVisibility(View.VISIBLE);

			txtView = (TextView) findViewById(R.id.coupon_price);
			txtView.setText(String.format("$%s", UIUtil.formatCouponPrice(data.discountPriceDollars)));
			txtView.setVisibility(View.VISIBLE);

		} else if (data.estimatedDollars == 0 && !TextUtils.isEmpty(data.discountPriceDollars)) {

			findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);

			txtView = (TextView) findViewById(R.id.coupon_price);
			txtView.setText(String.format("$%s", UIUtil.formatCouponPrice(data.discountPriceDollars)));
			txtView.setVisibility(View.VISIBLE);

		} else if (data.estimatedDollars == 0 && !TextUtils.isEmpty(data.discountPercentage)) {

			findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);

			txtView = (TextView) findViewById(R.id.coupon_price);
			txtView.setText(String.format("%s%s Off", data.discountPercentage, "%"));
			txtView.setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);
			findViewById(R.id.coupon_price).setVisibility(View.GONE);

			// The block is hidden only when it has no distance to show either.
			if (data.distance == 0) {
				findViewById(R.id.price_layout).setVisibility(View.GONE);
			}
		}

		txtView = (TextView) findViewById(R.id.coupon_offers_options);
		// Only the options after the first are counted: 4 options format the string with 3, and 2
		// options give 1.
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
