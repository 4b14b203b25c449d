/*
 * Renders one favorite-coupon row inside a SwipeOptionsView. Construction builds two layers once:
 * the coupon list item goes to setSwipeView, and the business options layout, with its notes
 * button hidden, goes to setOptionsView. setData then fills the coupon layer from a Business,
 * using only its first coupon. That coupon decides the image, expiry badge, title, address,
 * distance, price block and extra-options line.
 */
package com.pelnonix.android.ypmobile.favorite.coupon;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;
import com.pelnonix.androidtablet.ypmobile.R;

public class CouponSwipeView extends SwipeOptionsView {

    /**
     * Coupon layer inflated in init without a parent; setData reaches its children by id through
     * this view, not through this field.
     */
    View mSwipeView;

    /**
     * Context from construction, used as the Glide context when loading the coupon image.
     */
    private Context mContext;

    public CouponSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * setData finds row views by id on this view, so the listitem_coupon content must join this
     * view's hierarchy through setSwipeView before setData runs.
     */
    private void init(Context context) {
        this.mContext = context;
        mSwipeView = FrameLayout.inflate(context, R.layout.listitem_coupon, null);
        View optionsView =
                FrameLayout.inflate(context, R.layout.listitem_favorite_business_options, null);
        optionsView.findViewById(R.id.mybook_business_button_notes).setVisibility(GONE);
        setBackgroundColor(context.getResources().getColor(R.color.delete_red_Color));
        setSwipeView(mSwipeView);
        setOptionsView(optionsView);
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * Fills the row from the first coupon only, so business.coupons must hold at least one entry.
     * The distance block hides only the distance view and never hides price_layout.
     */
    public void setData(Business business) {
        BusinessCoupon coupon = business.coupons[0];
        // A remote image is used only when imageUrl is non-empty and sourceCode is neither YPC nor
        // CS. Every other case shows the bundled default drawable, and each branch hides the other
        // image view.
        if (!TextUtils.isEmpty(coupon.imageUrl) && !coupon.sourceCode.equals("YPC") && !coupon.sourceCode.equals("CS")) {
            findViewById(R.id.default_coupon_image).setVisibility(View.GONE);
            ImageView v = (ImageView) this.findViewById(R.id.coupon_image);
            // Padding is zeroed so the center-cropped image fills the view, unlike the default
            // image, which is inset by 10dp on every side.
            v.setPadding(0, 0, 0, 0);
            v.setVisibility(View.VISIBLE);
            ImageLoadingUtil.getInstance().setGlideImageCenterCrop(mContext, coupon.imageUrl, v);
        } else {
            ImageView v = this.findViewById(R.id.default_coupon_image);
            int px = ViewUtil.convertDp(10, getContext());
            v.setPadding(px, px, px, px);
            v.setVisibility(View.VISIBLE);
            Drawable d = getResources().getDrawable(R.drawable.ic_default_coupon_image);
            v.setImageDrawable(d);
            findViewById(R.id.coupon_image).setVisibility(View.GONE);
        }

        TextView v_image_overlay = (TextView) findViewById(R.id.coupon_image_overlay);
        // The badge covers days -1 to 10. A value of 1 gives "Expiring in 1 day", 7 gives
        // "Expiring in 7 days", 0 gives "Expiring today" and -1 gives "Expired"; 11 or more, or
        // anything below -1, hides it.
        int numDays = UIUtil.getNumDaysToExpire(coupon);
        if (numDays > 0 && numDays <= 10) {
            String s;
            if (numDays == 1) {
                s = String.format("Expiring in %s day", numDays);
            } else {
                s = String.format("Expiring in %s days",
                        numDays);
            }
            v_image_overlay.setText(s);
            v_image_overlay.setVisibility(View.VISIBLE);
        } else if (numDays == 0) {
            v_image_overlay.setText("Expiring today");
            v_image_overlay.setVisibility(View.VISIBLE);
        } else if (numDays == -1) {
            v_image_overlay.setText("Expired");
            v_image_overlay.setVisibility(View.VISIBLE);
        } else {
            v_image_overlay.setVisibility(View.GONE);
        }

        TextView t = (TextView) this.findViewById(R.id.coupon_title);
        String couponTitle = coupon.title;

        // Stays empty when the title is null or the HTML handling throws. The exception is only
        // printed, and the row then shows the fallback offer string unless the discount prefix
        // applies.
        CharSequence twoSpanned = "";
        try {
            if (couponTitle != null) {
                couponTitle = UIUtil.handleHtml(couponTitle);
                twoSpanned = Html.fromHtml(couponTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A percentage heads the title only when a price is also known. For example,
        // discountPercentage "25" with estimatedDollars 40.0 gives "25% off - " followed by the
        // title, and with an empty title the text ends after the dash.
        if (coupon.discountPercentage != null && (coupon.estimatedDollars > 0.0 || !TextUtils.isEmpty(coupon.discountPriceDollars))) {
            t.setText(String.format("%s%s off - %s", coupon.discountPercentage, "%", twoSpanned));
        } else {
            if (!TextUtils.isEmpty(twoSpanned)) {
                t.setText(twoSpanned);
            } else {
                t.setText(getResources().getString(R.string.coupon_view_offer));
            }
        }

        TextView bName = (TextView) this.findViewById(R.id.business_name);
        bName.setText(business.name);

        String bAddress = UIUtil.formatAddress(null, business.city, business.state, null);

        TextView bAddressView = (TextView) this.findViewById(R.id.business_address);
        bAddressView.setText(bAddress);

        // A positive distance forces price_layout visible. The last price branch below hides
        // price_layout only when distance is exactly 0.0, so the layout stays shown here.
        if (coupon.distance > 0) {
            TextView bDistanceView = (TextView) this.findViewById(R.id.coupon_distance_miles);
            bDistanceView.setText(UIUtil.formatDistance(coupon.distance));
            bDistanceView.setVisibility(View.VISIBLE);
            findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.coupon_distance_miles).setVisibility(View.GONE);
        }

        // Four cases are tried in order. Both prices known shows the struck-through original next
        // to the discount price. An estimate of 0 with a discount price shows only that price. An
        // estimate of 0 with just a percentage shows e.g. "25% Off". Anything else, including a
        // non-zero estimate with no discount price, hides both price views.
        if (coupon.estimatedDollars != 0 && !TextUtils.isEmpty(coupon.discountPriceDollars)) {
            findViewById(R.id.price_layout).setVisibility(View.VISIBLE);

            TextView priceOriginal = (TextView) this.findViewById(R.id.coupon_crossed_price);
            priceOriginal.setText(String.format("$%s", UIUtil.formatCouponPrice(
                    coupon.estimatedDollars)));
            priceOriginal.setPaintFlags(
                    priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceOriginal.setVisibility(View.VISIBLE);

            TextView priceDiscounted = (TextView) this.findViewById(R.id.coupon_price);
            priceDiscounted.setText(String.format("$%s",
                    UIUtil.formatCouponPrice(coupon.discountPriceDollars)));
            priceDiscounted.setVisibility(View.VISIBLE);
        } else if (coupon.estimatedDollars == 0 && !TextUtils.isEmpty(
                coupon.discountPriceDollars)) {
            findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);
            TextView priceDiscounted = (TextView) this.findViewById(R.id.coupon_price);
            priceDiscounted.setText(String.format("$%s",
                    UIUtil.formatCouponPrice(coupon.discountPriceDollars)));
            priceDiscounted.setVisibility(View.VISIBLE);
        } else if (coupon.estimatedDollars == 0 && !TextUtils.isEmpty(
                coupon.discountPercentage)) {
            findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);
            TextView priceDiscounted = (TextView) this.findViewById(R.id.coupon_price);
            priceDiscounted.setText(String.format("%s%s Off",
                    coupon.discountPercentage, "%"));
            priceDiscounted.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.coupon_crossed_price).setVisibility(View.GONE);
            findViewById(R.id.coupon_price).setVisibility(View.GONE);

            if (coupon.distance == 0.0) {
                findViewById(R.id.price_layout).setVisibility(View.GONE);
            }
        }

        TextView offerText = (TextView) findViewById(R.id.coupon_offers_options);
        BusinessCoupon[] cOptions = coupon.couponOptions;
        // The count shown excludes this coupon itself, e.g. 4 couponOptions format the template
        // with 3. One option or none hides the line.
        if (cOptions != null && cOptions.length > 1) {
            String template =
                    getResources().getString(R.string.coupon_more_options);
            String text = String.format(template, coupon.couponOptions.length - 1);

            // A single extra option drops the template's last character
            if (coupon.couponOptions.length == 2) {
                text = text.substring(0, text.length() - 1);
            }
            offerText.setText(text);
            offerText.setVisibility(View.VISIBLE);
        } else {
            offerText.setVisibility(View.GONE);
        }
    }
}
