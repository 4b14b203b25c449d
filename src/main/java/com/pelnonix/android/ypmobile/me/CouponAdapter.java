/*
 * Shows one card per business in a RecyclerView, each built from that business's first coupon.
 * addAll grows the backing list, onBindViewHolder maps coupon and business fields onto the
 * CouponViewHolder views, and the holder calls couponClick with its adapter position. couponClick
 * copies business details onto every coupon of every business and starts the coupon detail intent
 * from the hosting Activity.
 */
package com.pelnonix.android.ypmobile.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.intent.CouponMIPIntent;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> implements
        CouponViewHolder.ClickListener {

    /**
     * Null until the first addAll call; getItemCount reports 0 in that state.
     */
    private ArrayList<Business> coupons;
    private Context context;

    public CouponAdapter(Context context) {
        this.context = context;
    }

    /**
     * The first call copies the list and refreshes everything; later calls append and report only
     * the new range, so 5 existing items plus 3 new ones notify an insertion at positions 5 to 7.
     */
    public void addAll(java.util.List<Business> list) {
        if (coupons == null) {
            coupons = new ArrayList<>(list);
            notifyDataSetChanged();
        } else {
            int pos = coupons.size();
            coupons.addAll(list);
            notifyItemRangeInserted(pos, list.size());
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.coupon_list_view, viewGroup, false);
        return new CouponViewHolder(v, this);
    }


    @Override
    public void onBindViewHolder(CouponViewHolder holder, int i) {
        Business b = coupons.get(i);
        // Only the first coupon of each business is shown, so every business in the list needs at
        // least one coupon.
        BusinessCoupon coupon = b.coupons[0];

        // A remote image is loaded only when a URL exists and the source code is neither "YPC" nor
        // "CS"; otherwise the default coupon drawable is shown with 10dp of padding on each side.
        // Both branches set padding and visibility because holders are recycled between rows.
        if (!TextUtils.isEmpty(coupon.imageUrl) && !coupon.sourceCode.equals("YPC") && !coupon.sourceCode.equals("CS")) {
            holder.image.setPadding(0, 0, 0, 0);
            holder.image.setVisibility(View.VISIBLE);
            ImageLoadingUtil.getInstance().setGlideImageCenterCrop(context, coupon.imageUrl, holder.image);
        } else {
            int leftRight = ViewUtil.convertDp(10, context);
            holder.image.setPadding(leftRight, leftRight, leftRight, leftRight);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageDrawable(context.getDrawable(R.drawable.ic_default_coupon_image));
        }


        // Days 1 to 10 show a countdown (1 gives "Expiring in 1 day", 4 gives "Expiring in 4
        // days"), 0 shows "Expiring today", -1 shows "Expired", and any other value, such as 11 or
        // -2, hides the caption.
        int days = UIUtil.getNumDaysToExpire(coupon);
        if (days > 0 && days <= 10) {
            String expireText;
            if (days == 1)
                expireText = String.format("Expiring in %s day", days);
            else
                expireText = String.format("Expiring in %s days", days);

            holder.imageCaption.setText(expireText);
            holder.imageCaption.setVisibility(View.VISIBLE);
        } else if (days == 0) {
            holder.imageCaption.setText("Expiring today");
            holder.imageCaption.setVisibility(View.VISIBLE);
        } else if (days == -1) {
            holder.imageCaption.setText("Expired");
            holder.imageCaption.setVisibility(View.VISIBLE);
        } else {
            holder.imageCaption.setVisibility(View.GONE);
        }

        // A title that fails HTML handling falls back to empty, which selects the generic offer
        // label unless the discount prefix below applies.
        CharSequence title = "";
        if (coupon.title != null) {
            try {
                String titleText = UIUtil.handleHtml(coupon.title);
                title = Html.fromHtml(titleText);
            } catch (Exception e) {
                e.printStackTrace();
                title = "";
            }
        }

        // With a percentage plus an estimated price or a discounted price, the title gets a
        // prefix, for example a percentage of 20 gives "20% off - " followed by the title.
        if (coupon.discountPercentage != null && (coupon.estimatedDollars > 0.0 || !TextUtils.isEmpty(coupon.discountPriceDollars))) {
            holder.title.setText(String.format("%s%s off - %s", coupon.discountPercentage, "%", title));
        } else if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
        } else {
            String label = context.getString(R.string.coupon_view_offer);
            holder.title.setText(label);
        }


        holder.org.setText(coupon.name);
        String cityState = UIUtil.formatAddress(null, b.city, b.state, null);
        holder.cityState.setText(cityState);

        holder.org.setText(b.name);
        if (coupon.distance > 0) {
            holder.distance.setText(UIUtil.formatDistance(coupon.distance));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }

        //If estimated price is non-zero and a discounted price exists, show both
        if (coupon.estimatedDollars != 0.0 && !TextUtils.isEmpty(coupon.discountPriceDollars)) {
            holder.currentPrice.setVisibility(View.VISIBLE);
            holder.oldPrice.setText(String.format("$%s", UIUtil.formatCouponPrice(coupon.estimatedDollars)));
            // The strike-through flag is ORed into the existing paint flags, so other flags
            // already set on the view are kept.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.currentPrice.setText(String.format("$%s", UIUtil.formatCouponPrice(coupon.discountPriceDollars)));
            holder.currentPrice.setVisibility(View.VISIBLE);
        } else if (coupon.estimatedDollars == 0.0 && !TextUtils.isEmpty(coupon.discountPriceDollars)) {
            holder.currentPrice.setVisibility(View.VISIBLE);
            holder.oldPrice.setVisibility(View.GONE);
            //If estimated = 0 and a discounted price exists, display only discounted price
            holder.currentPrice.setText(String.format("$%s", UIUtil.formatCouponPrice(coupon.discountPriceDollars)));
            holder.currentPrice.setVisibility(View.VISIBLE);
        } else if (coupon.estimatedDollars == 0.0 && !TextUtils.isEmpty(coupon.discountPercentage)) {
            holder.oldPrice.setVisibility(View.GONE);
            //If estimated = 0 and a discount percentage exists, display percentage value
            holder.currentPrice.setText(String.format("%s%s Off", coupon.discountPercentage, "%"));
            holder.currentPrice.setVisibility(View.VISIBLE);
        } else {
            // Reached when an estimated price exists without a discounted price, or when the
            // estimated price is 0 and neither a discounted price nor a percentage is set.
            holder.oldPrice.setVisibility(View.GONE);
            holder.currentPrice.setVisibility(View.GONE);
        }

        //Set number of offers and options
        if (coupon.couponOptions != null && coupon.couponOptions.length > 1) {
            // The count excludes the displayed coupon itself, so 3 options fill
            // coupon_more_options with 2.
            String options = String.format(context.getResources().getString(R.string.coupon_more_options), coupon.couponOptions.length - 1);
            //With only one other option, drop the trailing character of the text
            if (coupon.couponOptions.length == 2) {
                options = options.substring(0, options.length() - 1);
            }
            holder.offersOptions.setText(options);
            holder.offersOptions.setVisibility(View.VISIBLE);
        } else {
            holder.offersOptions.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public void couponClick(int position) {
        // Builds a flat list of every coupon from every business, stamping each with its
        // business's contact, location, rating and impression fields and marking it inMyBook
        // before the array is handed to CouponMIPIntent.
        ArrayList list = new ArrayList();
        for (int i = 0; i < coupons.size(); i++) {
            Business b = coupons.get(i);
            for (int j = 0; j < b.coupons.length; j++) {
                b.coupons[j].name = b.name;
                b.coupons[j].address = b.address;
                b.coupons[j].phone = b.phone;
                b.coupons[j].city = b.city;
                b.coupons[j].state = b.state;
                b.coupons[j].zip = b.zip;
                b.coupons[j].distance = b.distance;
                b.coupons[j].averageRating = b.averageRating;
                b.coupons[j].ratingCount = b.ratingCount;
                b.coupons[j].impression = b.impression;
                b.coupons[j].inMyBook = true;
                list.add(b.coupons[j]);
            }
        }
        CouponMIPIntent payload = new CouponMIPIntent(context);
        payload.setCoupons((BusinessCoupon[]) list.toArray(new BusinessCoupon[list.size()]));
        // The clicked adapter position becomes the starting index. The context must be an
        // Activity, since it starts the intent for a result with request code 0.
        payload.setCouponIndex(position);
        ((Activity) context).startActivityForResult(payload, 0);
    }
}
