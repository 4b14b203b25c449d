/*
 * Renders one paid listing ad row from an AdPMP and turns taps on its parts into a web page, a
 * phone call or directions, logging each tap. setData fills the inflated layout and stores the ad
 * in a field that every click handler reads later, so it must run before any tap is handled. The
 * whole-row listener and onClick each pair an action with a logPmpClick call, whose integer code
 * picks the link-type values sent to two logging calls. openPmpWebPage opens the ad's destination
 * URL in a web view titled with the ad name.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.intent.DirectionsIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class PMPListItem extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private AdPMP ad;

    public PMPListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates listitem_pmp into this layout itself, so the child views that setData finds by id
     * exist from construction on.
     */
    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.listitem_pmp, this);
        ViewUtil.adjustTextViewMargins(PMPListItem.this);

    }

    /**
     * Each call rebinds every child from the given ad and sets visibility and listeners case by
     * case, so a reused row does not keep what an earlier ad set.
     */
    public void setData(AdPMP ad) {
        this.ad = ad;

        // Photo
        YPNetworkImageView pmpPhoto = (YPNetworkImageView) findViewById(R.id.pmp_photo);
        pmpPhoto.setVisibility(View.VISIBLE);
        String url = ad.displayImageUrl; // photo url
        // Padding and background are cleared first, so either the downloaded photo or the default
        // thumbnail fills the view edge to edge.
        pmpPhoto.setPadding(0, 0, 0, 0);
        pmpPhoto.setBackground(null);
        // The photo opens the web page only when a URL exists; with a null or empty URL the
        // default thumbnail is shown and its click listener is removed.
        if (url != null && !url.equals("")) {
            pmpPhoto.setImageGlideDownload(mContext, url);
            pmpPhoto.setOnClickListener(this);
        } else {
            PhotoUtil.setDefaultBizThumbnail(mContext, ad.name, pmpPhoto);
            pmpPhoto.setOnClickListener(null);
        }

        // Name
        TextView pmpName = (TextView) findViewById(R.id.pmp_name);
        pmpName.setText(ad.name);
        pmpName.setOnClickListener(this);

        // Tagline
        TextView pmpTagline = (TextView) findViewById(R.id.pmp_tagline);
        // Joins the two description lines with a line break and parses the result as HTML, so
        // markup in either part is rendered rather than shown as text.
        pmpTagline.setText(Html.fromHtml(String.format("%s<br>%s", ad.description1, ad.description2)));

        // Website
        TextView pmpWebsite = (TextView) findViewById(R.id.pmp_website);
        pmpWebsite.setText(ad.displayUrl); // website
        pmpWebsite.setOnClickListener(this);

        // Rating
        if (ad.ratingCount > 0) {
            // Shown only with at least one rating; with a count of zero or less the whole
            // container is hidden instead of drawing empty stars.
            findViewById(R.id.pmp_rating_container).setVisibility(View.VISIBLE);
            RatingBar rating = (RatingBar) findViewById(R.id.pmp_rating);
            rating.setRating((float) ad.averageRating);
            rating.setSecondaryProgress(0);

            String reviewText = UIUtil.formatItemCount(ad.ratingCount);
            TextView ratingCount = (TextView) findViewById(R.id.pmp_rating_count);
            ratingCount.setText(reviewText);
        } else {
            findViewById(R.id.pmp_rating_container).setVisibility(View.GONE);
        }

        // Get phone and address
        String phone = ad.phone;
        String address = ad.address;

        LinearLayout contactContainer = (LinearLayout) findViewById(R.id.contact_container);
        FrameLayout phoneLayout = (FrameLayout) findViewById(R.id.pmp_phone_frame_layout);
        FrameLayout directionLayout = (FrameLayout) findViewById(R.id.pmp_direction_frame_layout);
        // The contact row is hidden when phone and address are both null or empty; otherwise each
        // of its two frames is shown or hidden on its own.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(address)) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(phone)) {
                // Has Phone Number
                phoneLayout.setVisibility(View.VISIBLE);
                TextView phoneTextView = (TextView) findViewById(R.id.pmp_phone);
                // Strips the raw number, brings it to ten digits, then formats it for display; the
                // dial intent in onClick uses ad.phone as it is.
                phone = UIUtil.setPhoneNumberToTenDigits(UIUtil.stripPhoneNumber(phone));
                phoneTextView.setText(UIUtil.formatPhoneNumber(phone));
                phoneLayout.setOnClickListener(this);
            } else {
                // No Phone
                phoneLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(address)) {
                // Has Address
                directionLayout.setVisibility(View.VISIBLE);
                directionLayout.setOnClickListener(this);
            } else {
                // No Address
                directionLayout.setVisibility(View.GONE);
            }
        }

        // OnClick will open website
        findViewById(R.id.pmp_list_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPmpWebPage();
                // PMP Logging
                logPmpClick(0);

            }
        });

    }

    /**
     * Builds two bundles per tap: contextParams go to Log.admsClick, contentParams also carry the
     * ad and go to Log.ypcstClick. The code picks linkType, prop6 and eVar6: 0 row, 1 phone, 2
     * directions, 3 name, 4 website, 5 photo. Codes 0, 3 and 5 share one value, and 1, 2 and 5 add
     * a link_id when the ad's matching extension id is non-empty. Any other code sends only the
     * common fields below.
     */
    private void logPmpClick(int type) {
        Bundle contentParams = new Bundle();
        Bundle contextParams = new Bundle();

        switch (type) {

            // List Item Click
            case 0:
                contentParams.putString("linkType", "1600");
                contextParams.putString("prop6", "1600");
                contextParams.putString("eVar6", "1600");
                break;

            // Phone Click
            case 1:
                if (!TextUtils.isEmpty(ad.phoneExtensionId)) {
                    contentParams.putString("link_id", ad.phoneExtensionId);
                }
                contentParams.putString("linkType", "82");
                contextParams.putString("prop6", "82");
                contextParams.putString("eVar6", "82");
                break;

            // Directions
            case 2:
                if (!TextUtils.isEmpty(ad.addressExtensionId)) {
                    contentParams.putString("link_id", ad.addressExtensionId);
                }
                contentParams.putString("linkType", "14");
                contextParams.putString("prop6", "14");
                contextParams.putString("eVar6", "14");
                break;

            // Business Name
            case 3:
                contentParams.putString("linkType", "1600");
                contextParams.putString("prop6", "1600");
                contextParams.putString("eVar6", "1600");
                break;

            // Website
            case 4:
                contentParams.putString("linkType", "6");
                contextParams.putString("prop6", "6");
                contextParams.putString("eVar6", "6");
                break;
            // Business Photo
            case 5:
                if (!TextUtils.isEmpty(ad.displayImageExtensionId)) {
                    contentParams.putString("link_id", ad.displayImageExtensionId);
                }
                contentParams.putString("linkType", "1600");
                contextParams.putString("prop6", "1600");
                contextParams.putString("eVar6", "1600");
                break;

        }

        // Set on every tap, whatever the type code.
        contextParams.putString("prop8", "search_results");
        contextParams.putString("eVar8", "search_results");
        contextParams.putString("pagename", "search_results");
        contextParams.putString("prop26", "106");
        contextParams.putString("prop66", "pmp");
        contextParams.putString("events", "event3,event66");

        Log.admsClick(mContext, contextParams);

        contentParams.putParcelable("adPMP", ad);

        Log.ypcstClick(mContext, contentParams);

    }

    @Override
    public void onClick(View v) {
        // Each case runs its action first and then logs it; the phone case also records a
        // called-business user action and a Firebase event.
        switch (v.getId()) {
            case R.id.pmp_name:
                openPmpWebPage();
                logPmpClick(3);
                break;
            case R.id.pmp_website:
                openPmpWebPage();
                logPmpClick(4);
                break;
            case R.id.pmp_phone_frame_layout:
                // Rechecks the phone so no dial intent, user action or log is sent when the ad has
                // no number.
                if (!TextUtils.isEmpty(((Business) ad).phone)) {
                    mContext.startActivity(AppUtil.getPhoneCallIntent(((Business) ad).phone));
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);
                    logPmpClick(1);
                    FirebaseAnalyticsHelper.getInstance(mContext).eventCallBusiness(ad, ((Business) ad).distance, "Click");
                }
                break;
            case R.id.pmp_direction_frame_layout:
                // No address check is needed here: setData makes this frame visible and clickable
                // only when the address is non-empty.
                mContext.startActivity(new DirectionsIntent(mContext, ad));
                logPmpClick(2);
                FirebaseAnalyticsHelper.getInstance(mContext).eventGetDirections(ad, ((Business) ad).distance);
                break;
            case R.id.pmp_photo:
                openPmpWebPage();
                logPmpClick(5);
                break;
        }
    }

    /**
     * Uses destinationUrl, not the displayUrl shown in the website text.
     */
    private void openPmpWebPage() {
        WebViewIntent intent = new WebViewIntent(mContext);
        intent.setTitle(ad.name);
        intent.setUrl(ad.destinationUrl);
        mContext.startActivity(intent);
    }
}
