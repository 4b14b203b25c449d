/*
 * Builds one business row for a results list by inflating a swipe-row layout into this
 * RelativeLayout and filling it from a Business record. setData is the main path: it picks the
 * background and thumbnail, then works through the name, status, address, category, rating,
 * action, distance, feature, price, snippet and tagline views, showing, hiding or blanking each
 * one so a reused row keeps nothing from its previous business. The deps counter decides whether
 * the rating container is shown, and the name margin is computed last because it reads the
 * saved-badge visibility set earlier. setDataForMoreLikeThis, isLastItem and showFullDivider
 * adjust a row around that main path.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.task.PhotoCDNTask;
import com.pelnonix.android.ypmobile.util.BitmapCache;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class BusinessListItem extends RelativeLayout {

    private Context mContext;

    /**
     * Used when the row is inflated from XML; the layout is attached during construction, so the
     * findViewById lookups in the other methods find the inflated children.
     */
    public BusinessListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Passing this as the root attaches the layout's children directly to this view, so later
        // lookups search only this row.
        inflate(context, R.layout.listitem_business_swipe, this);
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * Fills the row with no bitmap cache and a light background, then hides price and phone; the
     * price hide has to follow setData because setData makes the price view visible or invisible
     * again.
     */
    public void setDataForMoreLikeThis(Business business) {
        setData(business, null, false);
        findViewById(R.id.business_price).setVisibility(View.GONE);
        findViewById(R.id.business_phone).setVisibility(View.GONE);
    }

    /**
     * Hides the separator under the row; no method in this class makes the divider visible again.
     */
    public void isLastItem(){
        findViewById(R.id.business_divider).setVisibility(View.GONE);
    }

    /**
     * Zeroes all four divider margins so the divider spans the full row width; the existing params
     * object is changed in place and takes effect when the row is next laid out.
     */
    public void showFullDivider(){
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) findViewById(R.id.business_divider).getLayoutParams();
        marginLayoutParams.setMargins(0, 0, 0, 0);
    }

    public void setData(Business business, BitmapCache bitmapCache, boolean useDarkBackground) {
        // Counts what the rating container holds: it starts at 2, is reset to 0 when there is no
        // own rating, and the BBB grade and the external link each add 1. Example: no own rating,
        // a TripAdvisor rating, no BBB grade and no link gives 0, so the container is hidden; an
        // own rating plus a link gives 3.
        int deps = 2;

        // The dark background takes priority over the ad check, so a dark row uses it even for an
        // AdMPL.
        if (useDarkBackground) {
            setBackgroundResource(R.drawable.bg_listitem_dark);
        } else if (business instanceof AdMPL) {
            setBackgroundResource(R.drawable.bg_listitem);
        } else {
            setBackgroundResource(R.drawable.bg_srp_listitem);
        }

        YPNetworkImageView businessPhoto = ((YPNetworkImageView) findViewById(R.id.business_photo));
        final ImageView photothumb_overlay = ((ImageView) findViewById(R.id.business_photothumb_overlay));
        // Thumbnail priority is the 360 view, then the video still, then the first photo; the
        // photo counts only when photo display is allowed and its full path is set. Otherwise a
        // default thumbnail built from the name is used.
        if (
                (business.yp360Id != null) ||
                        (business.videoImageUrl != null) ||
                        ((business.photosDisplayAllowed) && (business.photos != null) && (business.photos.length > 0) && (business.photos[0].fullImagePath != null))
        ) {
            if (business.yp360Id != null) {
                // Builds the 360 thumbnail address from a string resource, the 360 id and two
                // fixed size arguments, then marks the thumbnail with the 360 overlay icon.
                String url = getContext().getString(R.string.yp360_thumb_url, business.yp360Id, "0092", "0092");
                businessPhoto.setImageGlideDownload(mContext, url);
                photothumb_overlay.setImageResource(R.drawable.ic_thumb_yp360);
                photothumb_overlay.setVisibility(View.VISIBLE);
            } else if (business.videoImageUrl != null) {
                String url = business.videoImageUrl;
                businessPhoto.setImageGlideDownload(mContext, url);
                photothumb_overlay.setImageResource(R.drawable.ic_thumb_video);
                photothumb_overlay.setVisibility(View.VISIBLE);
            } else {
                // Side length is 46 dp converted to pixels and capped at 92; for example, a
                // conversion that gives 138 px yields 92 for both width and height.
                int px_iconSiz = ViewUtil.convertDp(46, getContext());
                PhotoCDNTask task = new PhotoCDNTask(getContext());
                task.setPath(business.photos[0].fullImagePath);
                task.setWidth((px_iconSiz > 92) ? 92 : px_iconSiz);
                task.setHeight((px_iconSiz > 92) ? 92 : px_iconSiz);
                task.setCrop(true);
                // The photo is loaded from its full path, and the overlay is hidden so a recycled
                // row loses any earlier 360 or video badge.
                businessPhoto.setImageGlideDownload(mContext, business.photos[0].fullImagePath);

                photothumb_overlay.setVisibility(View.GONE);
            }
            businessPhoto.setVisibility(View.VISIBLE);
        } else {
            // Default image
            businessPhoto.setVisibility(View.VISIBLE);
            photothumb_overlay.setVisibility(View.GONE);
            // PhotoUtil builds the placeholder from the business name; the overlay is hidden first
            // for the same reuse reason.
            PhotoUtil.setDefaultBizThumbnail(mContext, business.name, businessPhoto);
        }

        TextView businessName = ((TextView) findViewById(R.id.business_name));
        businessName.setText(business.name);
        // Names longer than 40 characters are capped at 75% of the screen width, e.g. 810 px on a
        // 1080 px screen; shorter names get the cap lifted again, which a recycled row needs.
        if(business.name != null&&business.name.length()> 40){

            businessName.setMaxWidth((ViewUtil.getScreenWidth()*75)/100);
        } else {
            businessName.setMaxWidth(Integer.MAX_VALUE);
        }

        // Ads get a leading ad-label drawable on the name; other rows clear all four compound
        // drawables so a reused ad row does not keep the label.
        if (!(business instanceof AdMPL)) {
            businessName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            businessName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_label_ad, 0, 0, 0);
        }

        TextView businessClosed = ((TextView) findViewById(R.id.business_closed));
        // Any non-zero closed value shows the bold closed label; INVISIBLE rather than GONE keeps
        // its space so neighbouring views do not shift.
        if (business.closed != 0) {
            businessClosed.setTypeface(null, Typeface.BOLD);
            businessClosed.setVisibility(View.VISIBLE);
        } else {
            businessClosed.setVisibility(View.INVISIBLE);
        }

        String businessAddress = UIUtil.formatBusinessAddress(business);
        ((TextView) findViewById(R.id.business_address)).setText(businessAddress);

        View businessCategory = findViewById(R.id.business_category);
        // A null or empty category string hides the view.
        if (!TextUtils.isEmpty(UIUtil.formatDisplayCategories(business)))
        {
            ((TextView) businessCategory).setText(UIUtil.formatDisplayCategories(business));
            businessCategory.setVisibility(View.VISIBLE);
        }
        else
        {
            businessCategory.setVisibility(View.GONE);
        }

        // The own rating shows only for rateable businesses with an average above 0; the secondary
        // progress is zeroed so only the primary stars are drawn. The else branch also resets deps
        // to 0.
        if (business.rateable && business.averageRating > 0) {
            View businessRating = findViewById(R.id.business_rating);
            ((RatingBar) businessRating).setRating((float) business.averageRating);
            ((RatingBar) businessRating).setSecondaryProgress(0);
            businessRating.setVisibility(View.VISIBLE);

            String businessRatingCount = UIUtil.formatItemCount(business.ratingCount);
            View businessRatingCountView = ((TextView) findViewById(R.id.business_rating_count));
            ((TextView) businessRatingCountView).setText(businessRatingCount);
            businessRatingCountView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.business_rating).setVisibility(View.GONE);
            findViewById(R.id.business_rating_count).setVisibility(View.GONE);
            deps = 0;
        }

        boolean isTripAdvisor = false;

        // The TripAdvisor block needs a positive rating; its divider appears only when the own
        // rating is also shown, to separate the two. This block does not change deps.
        if (business.tripAdvisor != null && business.tripAdvisor.rating > 0) {
            if (business.rateable && business.averageRating > 0) {
                findViewById(R.id.ta_rating_divider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ta_rating_divider).setVisibility(View.GONE);
            }
            findViewById(R.id.ta_owl).setVisibility(View.VISIBLE);
            View businessRating = findViewById(R.id.trip_rating);
            ((RatingBar) businessRating).setRating((float) business.tripAdvisor.rating);
            ((RatingBar) businessRating).setSecondaryProgress(0);
            businessRating.setVisibility(View.VISIBLE);

            View businessRatingCountView = findViewById(R.id.trip_rating_count);
            ((TextView) businessRatingCountView).setText(UIUtil
                    .formatItemCount(business.tripAdvisor.reviewCount));
            businessRatingCountView.setVisibility(View.VISIBLE);
            isTripAdvisor = true;
        } else {
            findViewById(R.id.ta_rating_divider).setVisibility(View.GONE);
            findViewById(R.id.ta_owl).setVisibility(View.GONE);
            findViewById(R.id.trip_rating).setVisibility(View.GONE);
            findViewById(R.id.trip_rating_count).setVisibility(View.GONE);
        }

        // The BBB grade is shown only when TripAdvisor is not, and only when features and a grade
        // exist; its divider follows the same own-rating rule. getFirstValue supplies the value
        // placed into the bbb_rating format string.
        if (!isTripAdvisor && business.features != null && business.features.bbb_grade != null) {

            if (business.rateable && business.averageRating > 0) {
                findViewById(R.id.bbb_rating_divider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bbb_rating_divider).setVisibility(View.GONE);
            }

            View businessBBBRating = findViewById(R.id.business_bbb_rating);
            ((TextView) businessBBBRating).setText(String.format(getContext().getString(R.string.bbb_rating),
                    UIUtil.getFirstValue(business.features.bbb_grade)));
            businessBBBRating.setVisibility(View.VISIBLE);
            deps++;
        } else {
            findViewById(R.id.bbb_rating_divider).setVisibility(View.GONE);
            findViewById(R.id.business_bbb_rating).setVisibility(View.GONE);
        }

        View businessLink = findViewById(R.id.business_link);
        // A non-null external URL shows the link view and adds one to deps.
        if (business.externalUrl != null) {
            businessLink.setVisibility(View.VISIBLE);
            deps++;
        } else {
            businessLink.setVisibility(View.GONE);
        }

        // The container is hidden only when deps is 0, i.e. no own rating, no BBB grade and no
        // link.
        findViewById(R.id.business_rating_container).setVisibility(
                deps == 0 ? View.GONE : View.VISIBLE);

        setVisibilityOfActions(business);

        // Must be set before calculateNameRightMargin, which reads this visibility.
        findViewById(R.id.business_saved).setVisibility(
                business.inMyBook ? View.VISIBLE : View.GONE);

        View businessDistance = findViewById(R.id.business_distance);
        // Distance shows only for mappable businesses.
        if (business.mappable) {
            String distance = UIUtil.formatDistance(business.distance);
            ((TextView) businessDistance).setText(distance);
            businessDistance.setVisibility(View.VISIBLE);
        } else {
            businessDistance.setVisibility(View.GONE);
        }
        TextView businessFeature = (TextView) findViewById(R.id.business_feature);
        // Closed businesses get no feature label. Otherwise the first match wins: movie showtimes
        // (with tickets when ticketing is on), then menu, services and products; with no match the
        // label is cleared and hidden.
        if(business.closed != 0){
            businessFeature.setText("");
            businessFeature.setVisibility(View.GONE);
        }else {
            // The 8 sp size and normal typeface are applied to every open row before the label is
            // chosen.
            businessFeature.setTextSize(8);
            businessFeature.setTypeface(null, Typeface.NORMAL);

            if (business.features != null && business.features.actions.hasMovieTimes) {
                StringBuilder buff = new StringBuilder("SHOWTIMES");
                if (business.features.actions.isMovieTicketing) {
                    buff.append(" & TICKETS");
                }
                businessFeature.setText(buff.toString());
                businessFeature.setVisibility(View.VISIBLE);
            } else if (UIUtil.hasRestaurantMenu(business)) {
                businessFeature.setText("MENU");
                businessFeature.setVisibility(View.VISIBLE);
            } else if (UIUtil.hasServices(business)) {
                businessFeature.setText("SERVICES");
                businessFeature.setVisibility(View.VISIBLE);
            } else if (UIUtil.hasProducts(business)) {
                businessFeature.setText("PRODUCTS");
                businessFeature.setVisibility(View.VISIBLE);
            } else {
                businessFeature.setText("");
                businessFeature.setVisibility(View.GONE);
            }
        }
        // An empty formatted price makes the view INVISIBLE, keeping its slot, rather than GONE;
        // setDataForMoreLikeThis later changes it to GONE.
        String restaurantPrice = UIUtil.formatRestaurantPrice(business.restaurantPrice);
        View priceView = findViewById(R.id.business_price);
        if (restaurantPrice.length() > 0) {
            ((TextView) priceView).setText(restaurantPrice);
            priceView.setVisibility(View.VISIBLE);
        } else {
            ((TextView) priceView).setText("");
            priceView.setVisibility(View.INVISIBLE);
        }

        View businessSnippet = findViewById(R.id.business_snippet);
        // A non-null menu snippet is rendered as styled text; otherwise the view is blanked and
        // hidden.
        if ((business.menuSnippet != null)) {
            Spanned menuSnippetText = UIUtil.formatMenuSnippet(business.menuSnippet);
            ((TextView) businessSnippet).setText(menuSnippetText);
            businessSnippet.setVisibility(View.VISIBLE);
        } else {
            ((TextView) businessSnippet).setText("");
            businessSnippet.setVisibility(View.GONE);
        }
        View businessTagline = findViewById(R.id.business_tagline);
        // Only AdMPL rows with a non-empty slogan show the tagline.
        if (business instanceof AdMPL && !TextUtils.isEmpty(((AdMPL) business).slogan)) {
            ((TextView) businessTagline).setText(((AdMPL) business).slogan);
            businessTagline.setVisibility(View.VISIBLE);
        } else {
            businessTagline.setVisibility(View.GONE);
        }

        // Any non-null chainedValue shows the more-locations view.
        findViewById(R.id.business_more_locations)
                .setVisibility(business.chainedValue != null ? View.VISIBLE : View.GONE);

        // Runs last because it reads the saved badge's final visibility.
        calculateNameRightMargin();
    }

    private void setVisibilityOfActions(Business business) {
        // if business features is null, neither scheduling nor order online or booking are possible
        // so we can return after hiding the buttons
        if (business.features == null) {
            findViewById(R.id.business_book_apt).setVisibility(View.GONE);
            findViewById(R.id.business_orderonline).setVisibility(View.GONE);
            findViewById(R.id.business_booktable).setVisibility(View.GONE);
            return;
        }
        // actionCount counts the shown appointment and order-online buttons (0 to 2). When both
        // are on, the book-table button stays hidden even if reservations are available.
        int actionCount = 0;
        actionCount = business.features.actions.hasScheduling ? actionCount + 1 : actionCount;
        actionCount = business.features.actions.orderOnline ? actionCount + 1 : actionCount;

        findViewById(R.id.business_book_apt).setVisibility(
                business.features.actions.hasScheduling ? View.VISIBLE : View.GONE);

        findViewById(R.id.business_orderonline).setVisibility(
                business.features.actions.orderOnline ? View.VISIBLE : View.GONE);

        findViewById(R.id.business_booktable).setVisibility(
                actionCount < 2 && business.features.actions.reservations ? View.VISIBLE : View.GONE);
    }

    /**
     * Reserves 46 dp on the name's right edge when the saved badge is visible and 16 dp otherwise,
     * changing the existing layout params in place.
     */
    private void calculateNameRightMargin() {
        int margin = ViewUtil.convertDp(findViewById(R.id.business_saved).getVisibility() == View.VISIBLE ? 46 : 16, getContext());
        MarginLayoutParams nameLayout = (MarginLayoutParams) findViewById(R.id.business_name).getLayoutParams();
        nameLayout.rightMargin = margin;
    }
}
