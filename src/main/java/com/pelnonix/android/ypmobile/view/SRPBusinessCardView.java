/*
 * Fills one map-mode search result card for a business and routes taps on it. The constructor
 * inflates the card layout and records the closed label's original text and colors. setData is
 * then called for each business to set name width, ad icon, open or closed label, address,
 * distance, trimmed category, price, up to three rating kinds, a feature tag and the saved marker,
 * and to install the click handler. A tap opens the external URL in a web view, or the detail page
 * through startBusinessMIP, which reads the values stored by setSearchTerm and setMenuSearch, so
 * those should be set before the user can tap. Both tap paths cast the context to
 * YPContainerActivity.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class SRPBusinessCardView extends LinearLayout {
    private Context mContext;

    private String mSearchTerm;

    private boolean isMenuSearch = false;

    private boolean expandedViewItem = false;

    /**
     * Captured in init, before any setData call has replaced the label with "OPEN", so a reused
     * card can restore the layout's own closed text and colors.
     */
    private CharSequence mClosedText;

    private ColorStateList mClosedTextColors;

    public SRPBusinessCardView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        inflate(context, R.layout.card_business_srp_map, this);
        TextView closedView = (TextView) findViewById(R.id.business_closed);
        mClosedText = closedView.getText();
        mClosedTextColors = closedView.getTextColors();
        ViewUtil.adjustTextViewMargins(this);
    }

    public void setData(final Business business, final int itemPosition) {
        TextView bizNamePrimary = (TextView) findViewById(R.id.business_name);
        bizNamePrimary.setText(business.name);
        // Long names are capped at 65% of the screen width, e.g. 1080 px gives 1080 * 65 / 100 =
        // 702 px. Otherwise the cap is lifted so that a reused card does not keep an earlier
        // limit.
        if (business.name != null && business.name.length() > 40) {
            bizNamePrimary.setMaxWidth((ViewUtil.getScreenWidth() * 65)/100);
        } else {
            bizNamePrimary.setMaxWidth(Integer.MAX_VALUE);
        }

        // An AdMPL business counts as an ad: it shows the ad icon and has its own distance rule
        // below.
        boolean isBizDetailPageAd = business instanceof AdMPL;
        if (isBizDetailPageAd) {
            findViewById(R.id.business_ad_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.business_ad_icon).setVisibility(View.GONE);
        }

        TextView bizClosed = (TextView) findViewById(R.id.business_closed);
        // A nonzero closed value restores the captured text and colors. Any other value shows a
        // green "OPEN". Both branches make the label bold and visible.
        if (business.closed != 0){
            bizClosed.setText(mClosedText);
            bizClosed.setTextColor(mClosedTextColors);
            bizClosed.setTypeface(null, Typeface.BOLD);
            bizClosed.setVisibility(View.VISIBLE);
        } else {
            bizClosed.setText("OPEN");
            bizClosed.setTypeface(null, Typeface.BOLD);
            bizClosed.setTextColor(ContextCompat.getColor(mContext, R.color.helpful_btn_green));
            bizClosed.setVisibility(View.VISIBLE);
        }

        String fullAddress = UIUtil.formatBusinessAddress(business);
        View addressView = findViewById(R.id.business_address);
        if (!TextUtils.isEmpty(fullAddress)) {
            ((TextView) addressView).setText(fullAddress);
            addressView.setVisibility(View.VISIBLE);
        }
        else
        {
            addressView.setVisibility(View.GONE);
        }

        View distanceView = findViewById(R.id.business_distance);
        // Distance needs a positive value. Ads show it whenever the formatted text is non-empty.
        // Other businesses also need to be mappable.
        if ((business.distance > 0)) {
            if (isBizDetailPageAd) {
                String distance = UIUtil.formatDistance(business.distance);
                if(!TextUtils.isEmpty(distance)) {
                    ((TextView) distanceView).setText(distance);
                    distanceView.setVisibility(View.VISIBLE);
                }
            }
            else  if (business.mappable) {
                String distance = UIUtil.formatDistance(business.distance);
                ((TextView) distanceView).setText(distance);
                distanceView.setVisibility(View.VISIBLE);
            } else {
                distanceView.setVisibility(View.GONE);
            }
        }
        else {
            distanceView.setVisibility(View.GONE);
        }

        String category = UIUtil.formatDisplayCategories(business);
        View categoryView = findViewById(R.id.business_category);
        if (!TextUtils.isEmpty(category)) {
            // The category is shortened to fit about half the screen before it is shown. When
            // empty, it is INVISIBLE rather than GONE, so its space stays, like the price below.
            String categoryShortEnough = adjustCategoryTextLength(categoryView, category);
            ((TextView) categoryView).setText(categoryShortEnough);
            categoryView.setVisibility(View.VISIBLE);
        } else {
            ((TextView) categoryView).setText("");
            categoryView.setVisibility(View.INVISIBLE);
        }

        String price = UIUtil.formatRestaurantPrice(business.restaurantPrice);
        View priceView = findViewById(R.id.business_price);
        if (price.length() > 0) {
            ((TextView) priceView).setText(price);
            priceView.setVisibility(View.VISIBLE);
        }
        else { //keep the space of the price item
            ((TextView) priceView).setText("");
            priceView.setVisibility(View.INVISIBLE);
        }

        // number of visible rating items; decides the visibility of the rating container
        int ratingItemCount = 0;
        // The business's own stars and count appear only for a rateable business with at least one
        // rating. They add two items to the count that decides the container's visibility.
        if (business.rateable && business.ratingCount > 0) {
            ((RatingBar) findViewById(R.id.business_rating)).setRating((float) business.averageRating);

            ((RatingBar) findViewById(R.id.business_rating)).setSecondaryProgress(0);
            findViewById(R.id.business_rating).setVisibility(VISIBLE);

            String ratingCountText = UIUtil.formatItemCount(business.ratingCount);
            ((TextView) findViewById(R.id.business_rating_count)).setText(ratingCountText);
            findViewById(R.id.business_rating_count).setVisibility(VISIBLE);

            ratingItemCount = 2;
        } else {
            findViewById(R.id.business_rating).setVisibility(View.GONE);
            findViewById(R.id.business_rating_count).setVisibility(View.GONE);
        }

        boolean taRatingVisible = false;
        // The TripAdvisor rating shows for a rateable business with a positive rating. Its divider
        // appears only when the own rating sits in front of it.
        if (business.rateable && business.tripAdvisor != null && business.tripAdvisor.rating > 0) {
            if(business.ratingCount > 0) {
                findViewById(R.id.ta_rating_divider).setVisibility(VISIBLE);
            }
            else {
                findViewById(R.id.ta_rating_divider).setVisibility(View.GONE);
            }

            findViewById(R.id.ta_owl).setVisibility(VISIBLE);

            ((RatingBar) findViewById(R.id.trip_rating)).setRating((float) business.tripAdvisor.rating);
            findViewById(R.id.trip_rating).setVisibility(VISIBLE);

            String tripCountText = UIUtil.formatItemCount(business.tripAdvisor.reviewCount);
            ((TextView) findViewById(R.id.trip_rating_count)).setText(tripCountText);
            findViewById(R.id.trip_rating_count).setVisibility(VISIBLE);

            taRatingVisible = true;
            ratingItemCount += 1;
        } else {
            findViewById(R.id.ta_rating_divider).setVisibility(View.GONE);
            findViewById(R.id.ta_owl).setVisibility(View.GONE);
            findViewById(R.id.trip_rating).setVisibility(View.GONE);
            findViewById(R.id.trip_rating_count).setVisibility(View.GONE);
        }

        // The BBB grade shows only when no TripAdvisor rating does. Its divider uses the same
        // own-rating condition, e.g. own stars plus a BBB grade gives ratingItemCount = 2 + 1 = 3.
        if (!taRatingVisible && business.features != null && business.features.bbb_grade != null) {
            if(business.rateable && business.ratingCount > 0) {
                findViewById(R.id.bbb_rating_divider).setVisibility(VISIBLE);
            }
            else {
                findViewById(R.id.bbb_rating_divider).setVisibility(View.GONE);
            }

            String bbbRatingText =
                    String.format(mContext.getString(R.string.bbb_rating),
                            UIUtil.getFirstValue(business.features.bbb_grade));
            ((TextView) findViewById(R.id.business_bbb_rating)).setText(bbbRatingText);
            findViewById(R.id.business_bbb_rating).setVisibility(VISIBLE);

            ratingItemCount += 1;
        } else {
            findViewById(R.id.bbb_rating_divider).setVisibility(View.GONE);
            findViewById(R.id.business_bbb_rating).setVisibility(View.GONE);
        }

        if (expandedViewItem && ratingItemCount == 0) { //place holder for the rating item
            // INVISIBLE keeps the rating bar's height, so the container stays visible and keeps
            // its space.
            findViewById(R.id.business_rating).setVisibility(View.INVISIBLE);
            ratingItemCount += 1;
        }

        // With zero items the container becomes INVISIBLE, not GONE, so the card keeps its height.
        decideContainerVisibility(R.id.business_rating_container, ratingItemCount);

        TextView bizFeature = (TextView) findViewById(R.id.business_feature);
        // Size and typeface are reset on every call because the view may be reused. The tag shows
        // the first match in this order: menu, then services, then products.
        bizFeature.setTextSize(8);
        bizFeature.setTypeface(null, Typeface.NORMAL);
        if (UIUtil.hasRestaurantMenu(business)) {
            bizFeature.setText("MENU");
            bizFeature.setVisibility(View.VISIBLE);
        } else if (UIUtil.hasServices(business)) {
            bizFeature.setText("SERVICES");
            bizFeature.setVisibility(View.VISIBLE);
        } else if (UIUtil.hasProducts(business)) {
            bizFeature.setText("PRODUCTS");
            bizFeature.setVisibility(View.VISIBLE);
        } else {
            bizFeature.setText("");
            bizFeature.setVisibility(View.GONE);
        }

        findViewById(R.id.business_saved).setVisibility(business.inMyBook ? View.VISIBLE : View.GONE);

        // The listener keeps this call's business and itemPosition. Both branches log the name
        // click after starting navigation.
        findViewById(R.id.business_srp_map_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (business.externalUrl != null) {
                    WebViewIntent intent = new WebViewIntent(mContext);
                    intent.setTitle(business.name);
                    intent.setUrl(business.externalUrl);

                    ((YPContainerActivity)mContext).startActivityWithAnimation(intent);
                } else {
                    startBusinessMIP(business);
                }
                SRPLogging.loggingBusinessNameClick(mContext, business, itemPosition, false);
            }
        });
        // Runs after the content is set and gives the name a fixed right margin of 16 dp.
        calculateNameRightMargin();
    }

    /**
     * Measures the text with unconstrained specs and keeps it if it is narrower than half the
     * screen. Otherwise, and also when the measured width is 0, the comma and space rules below
     * cut it to about 35 characters.
     */
    private String adjustCategoryTextLength(View categoryView, String category) {
        ((TextView) categoryView).setText(category);
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        categoryView.measure( wSpec, hSpec);
        final int categoryTextWidthLimit = ViewUtil.getScreenWidth() / 2;
        if (categoryView.getMeasuredWidth() > 0 && categoryView.getMeasuredWidth() < categoryTextWidthLimit) {
            return category;
        }

        int firstCommaAt = category.indexOf(",");
        int secondCommaAt = -1;
        if (firstCommaAt > 0) {
            secondCommaAt = category.indexOf(",", firstCommaAt + 1);
        }

        // The checks run in this order: no comma, or a comma at index 0, with length at most 35
        // keeps the text; a second comma at index 35 or less keeps two categories, e.g. "Pizza,
        // Italian Restaurants, Caterers" has commas at 5 and 26 and gives "Pizza, Italian
        // Restaurants"; a single cut at a first comma between 26 and 35; for text over 35, a cut
        // at the first space at or after index 25; otherwise a hard cut at 35. Text of 35
        // characters or fewer that none of the checks cut, such as "Dentists, Orthodontists",
        // comes back whole.
        if (firstCommaAt < 1 && category.length() <= 35) {
            return category;
        } else if (secondCommaAt > 0 && secondCommaAt <= 35) {
            return category.substring(0, secondCommaAt);
        } else if (firstCommaAt > 25 &&
                firstCommaAt <= 35) {
            return category.substring(0, firstCommaAt);
        } else if (category.length() > 35 &&
                category.indexOf(" ", 25) > 0) {
            return category.substring(0, category.indexOf(" ", 25));
        } else  if (category.length() > 35) {
            return category.substring(0, 35);
        }
        return category;
    }


    public void setSearchTerm(String searchTerm)
    {
        this.mSearchTerm = searchTerm;
    }

    /**
     * Only sets the flag to true. startBusinessMIP passes it along with the search term.
     */
    public void setMenuSearch()
    {
        this.isMenuSearch = true;
    }

    /**
     * Sends the business and search context to the detail activity. The views named "businessName"
     * and "businessAddress" are passed as shared elements, and they pair up only if the
     * destination uses the same transition names.
     */
    private void startBusinessMIP(Business business) {
        BPPIntent intent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
        intent.setBusiness(business);
        intent.setSearchTerm(this.mSearchTerm, this.isMenuSearch);

        YPContainerActivity activity = (YPContainerActivity) mContext;

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                new Pair<View, String>(findViewById(R.id.business_name), "businessName"),
                new Pair<View, String>(findViewById(R.id.business_address), "businessAddress")
        );

        activity.startActivity(intent, options.toBundle());
    }

    /**
     * Any nonzero count shows the container. Zero makes it INVISIBLE, so it still takes up layout
     * space.
     */
    private void decideContainerVisibility(int viewId, int itemSize) {
        findViewById(viewId).setVisibility(itemSize != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void calculateNameRightMargin()
    {
        // 16 dp, converted to pixels for this context.
        int nameRightMargin = ViewUtil.convertDp(16, mContext);

        ViewGroup.MarginLayoutParams nameParams = (ViewGroup.MarginLayoutParams) findViewById(R.id.business_name).getLayoutParams();
        // The existing params object is changed in place and is not passed back through
        // setLayoutParams.
        nameParams.rightMargin = nameRightMargin;
    }
}
