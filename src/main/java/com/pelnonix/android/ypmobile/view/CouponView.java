/*
 * Renders one BusinessCoupon into an inflated coupon detail layout and wires its clicks. setData
 * must run first, since it stores the coupon that isViewSiteDataAvailable and
 * onViewOfferButtonClicked read later. It fills each section, choosing text and visibility from
 * which coupon fields are set. The cut area, action button and options line all route to
 * onCouponClick, which opens a web view for GRP-sourced or URL-bearing coupons and otherwise dials
 * the phone. The save button reports each toggle to the hosting context, which must implement the
 * add/remove listener.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.coupon.CouponAddRemoveToMybookListener;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class CouponView extends RelativeLayout {

    /**
     * Host context cast to the listener in init; it receives every save or remove toggle from the
     * save button.
     */
    private CouponAddRemoveToMybookListener listener;
    /**
     * Coupon last passed to setData; null until then, so isViewSiteDataAvailable and
     * onViewOfferButtonClicked throw a NullPointerException if called earlier.
     */
    private BusinessCoupon m_coupon;
    private Context context;
    /**
     * Category passed to the analytics events for saves and action clicks.
     */
    private String mCategory;

    public CouponView(Context context, String category) {
        super(context);
        // init runs before mCategory is set, which is harmless because mCategory is read only
        // inside click handlers.
        init(context);
        mCategory = category;
    }

    private void init(Context context) {
        this.context = context;
        // The context must implement CouponAddRemoveToMybookListener; any other context makes this
        // cast throw ClassCastException at construction.
        this.listener = (CouponAddRemoveToMybookListener) context;
        // Inflates with this view as parent, so the findViewById calls in setData search the
        // inflated children.
        inflate(context, R.layout.view_coupon_detail, this);
    }

    public void setData(final BusinessCoupon coupon) {
        this.m_coupon = coupon;

        // Image
        if (!TextUtils.isEmpty(coupon.imageUrl)) {
            ImageView image = (ImageView) findViewById(R.id.view_coupon_image);
            ImageLoadingUtil.getInstance().setGlideImageLoading(context, coupon.imageUrl, image);
            // Padding is cleared only once a real image is loaded; without a URL the layout's own
            // image and padding stay.
            image.setPadding(0, 0, 0, 0);
        }

        // Days left during coupon expiration
        TextView overlay = (TextView) findViewById(R.id.coupon_image_overlay);
        int days = UIUtil.getNumDaysToExpire(coupon);
        // Only counts from 10 down to -1 produce text. Example: days 3 gives "Expiring in 3 days"
        // and days 1 the singular form; 11 or more, or below -1, falls to the last branch and
        // hides the overlay.
        if (days > 0 && days <= 10) {

            if(days == 1) {
                overlay.setText(String.format("Expiring in %s day", days));
            } else {
                overlay.setText(String.format("Expiring in %s days", days));
            }

            overlay.setVisibility(View.VISIBLE);
        } else if(days == 0) {
            overlay.setText("Expiring today");
            overlay.setVisibility(View.VISIBLE);
        } else if(days == -1){
            overlay.setText("Expired");
            overlay.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.GONE);
        }

        // Title
        TextView title = (TextView) findViewById(R.id.view_coupon_title);
        // Stays empty if the title is null or HTML parsing throws, and that empty value steers the
        // fallbacks below.
        CharSequence temp = "";
        if (coupon.title != null) {
            try{
                temp = Html.fromHtml(UIUtil.handleHtml(coupon.title));
            } catch (Exception e) {
                e.printStackTrace(); 
            }
        }
        // With both discount fields set, the percentage prefixes the title: discountPercentage
        // "25" and title "Oil change" give "25% off - Oil change". The percent sign is passed as
        // an argument so the format string needs no escape.
        if(coupon.discountPercentage != null && coupon.discountPriceDollars != null) {
            title.setText(String.format("%s%s off - %s", coupon.discountPercentage, "%", temp));
        } else {
            if(!TextUtils.isEmpty(temp)) {
                title.setText(temp);
            } else if ((coupon.sourceCode != null
                        && "GRP".compareToIgnoreCase(coupon.sourceCode) == 0)
					|| !TextUtils.isEmpty(coupon.url)) {
                // Used only when the title is empty: GRP-sourced coupons or coupons with a URL get
                // the view-offer text, matching the web view branch of onCouponClick; all others
                // get the call-business text.
                title.setText(getResources().getString(R.string.coupon_desc_view_offer_msg));
            } else {
                title.setText(getResources().getString(R.string.coupon_desc_call_business_msg));
            }
        }

        // Expiration Date
        if (!TextUtils.isEmpty(coupon.expirationDate)) {
            String exp = UIUtil.formatCouponExpirationDate(coupon.expirationDate);
            TextView expTv = (TextView) findViewById(R.id.view_coupon_expiration_date);
            expTv.setText(exp);
        } else {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            findViewById(R.id.view_coupon_expiration_date).setVisibility(View.INVISIBLE);
        }

        // Price
        TextView price = (TextView) findViewById(R.id.view_coupon_price_striked);
        // The negated comparison hides the original price for null, zero, negative and NaN values;
        // only a positive amount is shown.
        if (coupon.estimatedDollars == null || !(coupon.estimatedDollars > 0.0)) {
            price.setVisibility(View.INVISIBLE);
        } else {
            price.setText(String.format("$%s", UIUtil.formatCouponPrice(coupon.estimatedDollars)));
            // ORs in the strike-through flag so paint flags already on the view are kept.
            price.setPaintFlags(price.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The same variable is reused for the discounted price view.
        price = (TextView) findViewById(R.id.view_coupon_price);
        // A dollar price wins over a percentage; the percentage is shown as its raw string with no
        // sign added here.
        if(coupon.discountPriceDollars != null) {
            price.setText(String.format("$%s", UIUtil.formatCouponPrice(coupon.discountPriceDollars)));
        } else if(coupon.discountPercentage != null) {
            price.setText(coupon.discountPercentage);
        } else {
            // With no discount at all both prices are hidden, even if the original price was
            // filled in above.
            price.setVisibility(View.INVISIBLE);
            TextView original = (TextView) findViewById(R.id.view_coupon_price_striked);
            original.setVisibility(View.INVISIBLE);
        }

        // Coupon Options
        TextView couponOption = (TextView) findViewById(R.id.view_coupon_offers_options);
        BusinessCoupon[] options = coupon.couponOptions;
        // Shown only with at least two options; the number passed to the format string is length
        // minus one, so 4 options give 3.
        if (options != null && options.length > 1) {
            String moreOptions = String.format(getResources().getString(R.string.coupon_more_options), (coupon.couponOptions.length - 1));
            if (coupon.couponOptions.length == 2) {
                // With exactly two options, so a count of 1, the formatted text loses its last
                // character.
                couponOption.setText(moreOptions.substring(0, moreOptions.length() - 1));
            } else {
                couponOption.setText(moreOptions);
            }

            couponOption.setVisibility(View.VISIBLE);
            couponOption.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCouponClick(coupon);
                }
            });

            findViewById(R.id.view_coupon_offers_options).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCouponClick(coupon);
                }
            });
        } else {
            couponOption.setVisibility(View.GONE);
        }

        //Cut and it will launch actions
        findViewById(R.id.view_coupon_cut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCouponClick(coupon);
            }
        });

        // Action button and icon
        Button actionButton = ((Button) findViewById(R.id.view_coupon_actions));
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCouponClick(coupon);
            }
        });
        // Order matters: a GRP coupon gets "Get Deal" even when it also has a URL or phone, and a
        // URL beats a phone, the same priority onCouponClick uses.
        if (coupon.sourceCode != null && coupon.sourceCode.compareToIgnoreCase("GRP") == 0) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_action, 0, 0, 0);
            actionButton.setText("Get Deal");
        } else if(!TextUtils.isEmpty(coupon.url)) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_action, 0, 0, 0);
            actionButton.setText("View Site");
        } else if(!TextUtils.isEmpty(coupon.phone)) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_action_call, 0, 0, 0);
            actionButton.setText(UIUtil.formatPhoneNumber(coupon.phone));
            // The mention text is revealed only in the phone case.
            findViewById(R.id.view_coupon_actions_mention_text).setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        final Button button = (Button) findViewById(R.id.view_coupon_save);
        // Initial icon and label reflect whether the coupon is already saved.
        if(coupon.inMyBook) {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_bookmark_on, 0, 0, 0);
            button.setText(getResources().getString(R.string.remove));
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_bookmark_off, 0, 0, 0);
            button.setText(getResources().getString(R.string.save_to_mybook));
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) findViewById(R.id.view_coupon_save);
                // Reads coupon.inMyBook at click time and never writes it, so the next click takes
                // the other branch only if the listener updates that flag. The listener is called
                // in both branches; only a save is logged.
                if(!coupon.inMyBook) {
                    LocalyticsLogging.getInstance().eventCouponSaved(mCategory, coupon);
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_bookmark_on, 0, 0, 0);
                    btn.setText(getResources().getString(R.string.remove));
                    listener.onAddRemoveCouponToMybook(coupon);
                } else {
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon_bookmark_off, 0, 0, 0);
                    btn.setText(getResources().getString(R.string.save_to_mybook));
                    listener.onAddRemoveCouponToMybook(coupon);
                }
            }
        });

        // Source Image
        int sourceImageId = 0;
        // Maps source codes case-insensitively to logos; a null or unlisted code leaves 0, meaning
        // no logo.
        if(coupon.sourceCode != null) {
            if(coupon.sourceCode.compareToIgnoreCase("YPC") == 0)
                sourceImageId = R.drawable.logo_coupon_yp;
            else if(coupon.sourceCode.compareToIgnoreCase("SAV") == 0)
                sourceImageId = R.drawable.ic_couponlogo_savingscom;
            else if(coupon.sourceCode.compareToIgnoreCase("VAL") == 0)
                sourceImageId = R.drawable.logo_coupon_valpak;
            else if(coupon.sourceCode.compareToIgnoreCase("CS") == 0)
                sourceImageId = R.drawable.logo_coupon_citysearch;
            else if(coupon.sourceCode.compareToIgnoreCase("GRP") == 0)
                sourceImageId = R.drawable.logo_coupon_groupon;
        }

        // 0 means no known source, so the "provided by" label and the logo are hidden together.
        if(sourceImageId == 0) {
            findViewById(R.id.view_coupon_provided_by).setVisibility(View.GONE);
            findViewById(R.id.view_coupon_source_img).setVisibility(View.GONE);
        } else {
            ImageView sourceImage = (ImageView) findViewById(R.id.view_coupon_source_img);

            // sourceCode is non-null here because a logo was found. The GRP logo gets a fixed 76
            // by 12 dp size, converted to pixels, and the label loses its padding.
            if(coupon.sourceCode.compareToIgnoreCase("GRP") == 0) {
                ViewGroup.LayoutParams lp = sourceImage.getLayoutParams();
                lp.width = ViewUtil.convertDp(76, getContext());
                lp.height = ViewUtil.convertDp(12, getContext());

                findViewById(R.id.view_coupon_provided_by).setPadding(0,0,0,0);
            }

            sourceImage.setImageResource(sourceImageId);
        }

        // OFFER DETAILS
        if(isViewSiteDataAvailable()) {
            // Revealed when the coupon has a URL and a SAV, YPC, CS or GRP code; otherwise its
            // visibility is left as is here, though it may be hidden further down.
            findViewById(R.id.view_coupon_offer_details_label).setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(coupon.descHeader)) {
            TextView label = (TextView) findViewById(R.id.view_coupon_offer_details_label);
            // A header replaces the label text but does not change its visibility.
            label.setText(coupon.descHeader);
        }

        if(!TextUtils.isEmpty(coupon.descBullets)) {

            // The pipe is escaped because split takes a regex; "Dine in only | Mon-Fri" yields two
            // entries, each trimmed below.
            String[] details = coupon.descBullets.split("\\|");

            TableLayout tableLayout = (TableLayout) findViewById(R.id.view_coupon_offer_details_table);
            // Clears rows left by an earlier setData call so bullets are not duplicated when the
            // view is rebound.
            tableLayout.removeAllViews();

            for (String detail : details) {
                // Inflated without a parent; addView below attaches each row to the table.
                TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.coupon_offer_detail_row, null);

                CharSequence desc = Html.fromHtml(UIUtil.handleHtml(detail.trim()));
                TextView field = (TextView) row.findViewById(R.id.coupon_offer_details_value);
                field.setText(desc);
                tableLayout.addView(row);
            }

        } else {
            // Without bullets the plain description replaces the table; with neither, the whole
            // details section including its label is hidden.
            findViewById(R.id.view_coupon_offer_details_table).setVisibility(View.GONE);
            if(!TextUtils.isEmpty(coupon.description)) {
                findViewById(R.id.view_coupon_offer_details_text).setVisibility(View.VISIBLE);
                TextView text = (TextView) findViewById(R.id.view_coupon_offer_details_text);
                text.setText(coupon.description);
            } else {
                findViewById(R.id.view_coupon_offer_details_label).setVisibility(View.GONE);
                findViewById(R.id.view_coupon_offer_details_text).setVisibility(View.GONE);
            }
        }

        // Business info
        if(!TextUtils.isEmpty(coupon.name)) {
            TextView businessName = (TextView) findViewById(R.id.view_coupon_business_name);
            businessName.setText(coupon.name);
            businessName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BPPIntent bizD = new BPPIntent(context,  BPPUtil.getBPPActivity());
                    // coupon.impression is read at click time, so a coupon with a name but no
                    // impression throws here.
                    bizD.setListingId(coupon.impression.listingId);
                    bizD.fromCouponsSearch(true);
                    context.startActivity(bizD);
                }
            });
        }

        // A rating of 0 or less hides both stars and count; otherwise a ratingCount of 12 is shown
        // as "(12)".
        if(coupon.averageRating > 0) {
            RatingBar rating = (RatingBar) findViewById(R.id.view_coupon_rating);
            rating.setRating((float)coupon.averageRating);

            TextView ratingCount = (TextView) findViewById(R.id.view_coupon_rating_count);
            ratingCount.setText(String.format("(%s)", coupon.ratingCount));

        } else {
            findViewById(R.id.view_coupon_rating).setVisibility(View.GONE);
            findViewById(R.id.view_coupon_rating_count).setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(coupon.address)) {
            TextView address = (TextView) findViewById(R.id.view_coupon_business_address);
            // City, state and zip are used only when a street address exists.
            String addressString = UIUtil.formatAddress(coupon.address, coupon.city, coupon.state, coupon.zip);
            address.setText(addressString);
        } else {
            findViewById(R.id.view_coupon_business_address).setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(coupon.phone)) {
            TextView phone = (TextView) findViewById(R.id.view_coupon_business_phone);
            // With no phone this text view is neither set nor hidden here.
            phone.setText(UIUtil.formatPhoneNumber(coupon.phone));
        }
    }

    private void onCouponClick(BusinessCoupon coupon) {

        // Logged on every call, even when neither branch below starts an activity.
        LocalyticsLogging.getInstance().eventCouponPurchased(mCategory, coupon);

        //if there is a source and it is GRP (Groupon) or there is a URL
        if((coupon.sourceCode != null && "GRP".compareToIgnoreCase(coupon.sourceCode) == 0) || !TextUtils.isEmpty(coupon.url)) {
            WebViewIntent webview = new WebViewIntent(context);
            // The raw title is passed, not the HTML-parsed form shown in setData.
            webview.setTitle(coupon.title);
            webview.setUrl(coupon.url);
            context.startActivity(webview);
        }
        //else if there is a valid phone number then, add the phone intent
        else if(!TextUtils.isEmpty(coupon.phone)) {

            // phone number click listener should only thrown go to phone activity
            context.startActivity(AppUtil.getPhoneCallIntent(coupon.phone));
            //user action
            Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);

        }
    }

    public void onViewOfferButtonClicked() {
        // Opens the URL in whatever app handles ACTION_VIEW, under the same condition that reveals
        // the offer details label; it does nothing otherwise.
        if (isViewSiteDataAvailable()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_coupon.url));
            getContext().startActivity(intent);
        }
    }

    private boolean isViewSiteDataAvailable() {
        // Needs a non-null URL and a SAV, YPC, CS or GRP source code, compared case-insensitively;
        // VAL coupons return false.
        return m_coupon.url != null && m_coupon.sourceCode != null &&
                (m_coupon.sourceCode.compareToIgnoreCase("SAV") == 0
                || m_coupon.sourceCode.compareToIgnoreCase("YPC") == 0
                || m_coupon.sourceCode.compareToIgnoreCase("CS") == 0
                || m_coupon.sourceCode.compareToIgnoreCase("GRP") == 0);
    }
}
