/*
 * Renders one Business as a swipeable list row with a front swipe view and a hidden options view,
 * for the search-result and saved-business screens. The constructor reads the isFromMybook layout
 * attribute, and init uses it to inflate the matching options layout. Callers set the search term,
 * menu-search flag and chain radius, then call setData on each bind. setData fills every sub-view
 * from the business and wires click listeners that open the detail, web, phone, showtime or
 * chain-search screens and log events. Add and remove work goes to the SRPViewImpl. Because a row
 * can be rebound to another business, setData sets both the shown and hidden state of each element
 * it touches.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.intent.ShowtimesIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.srp.SRPViewImpl;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.RateMeDialogUtil;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.Calendar;

/**
 * SRPBusinessSwipeListItem
 * A custom listview item with options view.
 * Used in Search Result Screen.
 * Used in Favorite List Screen.
 */
public class SRPBusinessSwipeListItem extends SwipeOptionsView {
    /**
     * Context given at construction. Every click path casts it to YPContainerActivity to start
     * screens, so the row must live inside that activity type.
     */
    private Context mContext;
    /**
     * Created once per row in init and exposed by getSrpViewImpl. It runs the add, remove and
     * rate-me tasks that the option buttons trigger.
     */
    private SRPViewImpl mViewImpl;
    /**
     * Sent to the detail screen together with isMenuSearch when startBusinessMIP builds its
     * intent. It stays null until setSearchTerm is called.
     */
    private String mSearchTerm;
    /**
     * Recomputed at the start of every setData from the business description. It decides which
     * action button setVisibilityOfActions picks and which scheduling label is used.
     */
    private boolean showWebsite;
    /**
     * Fixed at construction from the layout attribute. It selects the options layout and hides the
     * saved marker on the favorites screen.
     */
    private boolean isfromMybook;
    /**
     * Only read in this class. When true, the thumbnail is skipped, an empty rating row is kept as
     * a placeholder with no bottom margin, and the snippet, tagline, coupon, phone, action and
     * more-locations section is not filled.
     */
    private boolean isMapCardView = false;
    private boolean isMenuSearch = false;
    /**
     * Read only when the more-locations button is clicked, so the value set last before the click
     * is the one sent with the chain search; it is null if never set.
     */
    private String mChainSearchRadius;

    /**
     * Constructor used when the row is inflated from XML. The isFromMybook attribute defaults to
     * false, which gives the search-result options layout.
     */
    public SRPBusinessSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.pelnonix.android.ypmobile.R.styleable.BusinessSwipeListItem);
        //if layout used in Favorite List Screen
        boolean isfromMybook = a.getBoolean(com.pelnonix.android.ypmobile.R.styleable.BusinessSwipeListItem_isFromMybook, false);
        // The local flag hides the field of the same name; init copies it into the field before
        // inflating, so the choice holds for this row's whole life.
        init(context, isfromMybook);
        // The TypedArray is recycled only after the flag has been read, since it must not be used
        // once recycled.
        a.recycle();
    }

    /**
     * Inflates the front row layout and one of two options layouts, then hands both to
     * SwipeOptionsView. It must run before any setData call, because setData looks up its views in
     * these inflated trees.
     */
    private void init(Context c, boolean isfromMybook) {
        mContext = c;
        mViewImpl = new SRPViewImpl(c);
        // Inflate layout into swipe view and options view.
        View swipeView = FrameLayout.inflate(c, R.layout.listitem_business_swipe, null);
        this.isfromMybook = isfromMybook;
        View optionsView;
        // for list item options in Favorite List Screen.
        if (isfromMybook) {
            optionsView = FrameLayout.inflate(c, R.layout.listitem_favorite_business_options, null);
        } else {
            // for list item options in Search Result Screen.
            optionsView = FrameLayout.inflate(c, R.layout.listitem_business_swipe_options, null);
        }

        // The row background is set here, below the swipe and options views added next.
        setBackgroundColor(0xff373737);
        setSwipeView(swipeView);
        setOptionsView(optionsView);
        // Called after both views are attached, so the walk over this row reaches the text views
        // of both inflated layouts.
        ViewUtil.adjustTextViewMargins(this);
    }

    /**
     * Lets the hosting screen reach the task runner that the add and remove buttons call.
     */
    public SRPViewImpl getSrpViewImpl() {
        return mViewImpl;
    }

    public void setSupportFragmentManager(FragmentManager _supportFragmentManager) {

    }

    /**
     * Paired with the search term when the detail screen is opened.
     */
    public void setMenuSearch(boolean isMenuSearch) {
        this.isMenuSearch = isMenuSearch;
    }

    public void setSearchTerm(String searchText) {
        mSearchTerm = searchText;
    }

    /**
     * Resets padding, background and overlay on every bind so nothing from the previous business
     * remains, then chooses a loader. The photo views are looked up in the swipe layout.
     */
    private void setThumbnailPhoto(final Business business) {
        // Load thumbnail photo.
        YPNetworkImageView thumbnailPhoto = (YPNetworkImageView) findViewById(R.id.business_photo);
        ImageView thumbnailPhotoOverlay = (ImageView) findViewById(R.id.business_photothumb_overlay);
        thumbnailPhoto.setPadding(0, 0, 0, 0);
        thumbnailPhoto.setBackground(null);
        thumbnailPhotoOverlay.setVisibility(View.GONE);
        // Returns after the reset, so for map cards no image loader is called at all.
        if (isMapCardView) {
            // If Map Card then don't show the image
            return;
        }
        // Any one of the three media signals is enough to try a real thumbnail; if none is
        // present, the default image for the business is shown.
        if (business.photosDisplayAllowed || business.videoImageUrl != null || business.yp360Id != null) {
            // Ad businesses carry their own thumbnail URL and image type, so they take a separate
            // path from PhotoUtil.
            if (business instanceof AdMPL) {
                setAdMPLThumbnail(business, thumbnailPhoto, thumbnailPhotoOverlay);
            } else {
                PhotoUtil.setBusinessThumbnail(mContext, business, thumbnailPhoto, thumbnailPhotoOverlay);
            }
        } else {
            PhotoUtil.setDefaultImage(mContext, business, thumbnailPhoto, thumbnailPhotoOverlay);
        }
    }

    /**
     * Loads an ad's thumbnail with Glide and picks the overlay from imageType, matched without
     * case: "VIDEO" or "video" gives the video badge, and "virtualtour" gives the 360 badge.
     */
    private void setAdMPLThumbnail(Business business, YPNetworkImageView thumbnailPhoto, ImageView thumbnailPhotoOverlay) {
        AdMPL adMPL = (AdMPL) business;
        String videoType = adMPL.imageType;
        String url = adMPL.thumbnailImage;
        // A null or empty thumbnail URL falls back to the same default image used for businesses
        // without media.
        if (!TextUtils.isEmpty(url)) {
            thumbnailPhoto.setImageGlideDownload(mContext, url);
            // With an empty imageType the overlay is not changed here, so it stays GONE from the
            // reset in setThumbnailPhoto.
            if (!TextUtils.isEmpty(videoType)) {
                if ("video".compareToIgnoreCase(videoType) == 0) {
                    thumbnailPhotoOverlay.setImageResource(R.drawable.ic_thumb_video);
                    thumbnailPhotoOverlay.setVisibility(View.VISIBLE);
                } else if ("virtualTour".compareToIgnoreCase(videoType) == 0) {
                    thumbnailPhotoOverlay.setImageResource(R.drawable.ic_thumb_yp360);
                    thumbnailPhotoOverlay.setVisibility(View.VISIBLE);
                } else {
                    thumbnailPhotoOverlay.setVisibility(View.GONE);
                }
            }
        } else {
            PhotoUtil.setDefaultImage(mContext, business, thumbnailPhoto, thumbnailPhotoOverlay);
        }
    }

    /**
     * Binds the whole row to one business. actionType picks which action button may appear:
     * "order_online", "reservations", "movie_ticketing", "movie_times", "scheduling", or "" for
     * automatic choice. Switching on a null String throws NullPointerException, and a value that
     * matches no case leaves the action button as it was. itemPosition is stored on the option
     * buttons and passed to logging.
     */
    public void setData(final Business business, final String actionType, final int itemPosition) {
        setThumbnailPhoto(business);
        // Must be computed before the action switch below, because the scheduling label and
        // setVisibilityOfActions both read it.
        showWebsite = isWebsiteAvailable(business);

        //  Set business name here.
        final View viewBusinessName = findViewById(R.id.business_name);
        // if the business name is more than 40 characters then limit the width of the textview.
        if (business.name != null && business.name.length() > 40) {
            ((TextView)viewBusinessName).setMaxWidth(ViewUtil.getScreenWidth() * 65 / 100);
        } else {
            ((TextView)viewBusinessName).setMaxWidth(Integer.MAX_VALUE);
        }
        ((TextView) viewBusinessName).setTypeface(Typefaces.get(getContext(), "Roboto-Medium.ttf"));
        // Show AD icon if is ad business
        if (business instanceof AdMPL) {
            // Ad businesses show the ad marker; all others hide it, since a rebound row may have
            // shown it before.
            findViewById(R.id.business_ad_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.business_ad_icon).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.business_closed)).setVisibility(View.GONE);

        // set address
        String displayAddress = UIUtil.formatBusinessAddress(business);
        // An empty formatted address hides the line, so the row has no blank address gap.
        View viewAddress = findViewById(R.id.business_address);
        if (!TextUtils.isEmpty(displayAddress)) {
            ((TextView) viewAddress).setText(displayAddress);
            viewAddress.setVisibility(View.VISIBLE);
        } else {
            viewAddress.setVisibility(View.GONE);
        }

        // Set business distance.
        View viewDistance = findViewById(R.id.business_distance);
        // Distances of zero or less hide the view. Ads show any non-empty formatted distance; for
        // an ad with an empty string the visibility is left untouched. Other businesses show it
        // only when mappable, for example a distance of 2.5 with mappable false stays hidden.
        final double distance = business.distance;
        if (distance > 0) {
            if (business instanceof AdMPL) {
                String displayDistance = UIUtil.formatDistance(distance);
                if (!TextUtils.isEmpty(displayDistance)) {
                    ((TextView) viewDistance).setText(displayDistance);
                    viewDistance.setVisibility(View.VISIBLE);
                }
            } else {
                if (business.mappable) {
                    String displayDistance = UIUtil.formatDistance(distance);
                    ((TextView) viewDistance).setText(displayDistance);
                    viewDistance.setVisibility(View.VISIBLE);
                } else {
                    viewDistance.setVisibility(View.GONE);
                }
            }
        } else {
            viewDistance.setVisibility(View.GONE);
        }

        // Set category.
        String displayCategories = UIUtil.formatDisplayCategories(business);
        // Categories are first trimmed by adjustCategoryTextLength, and then each comma becomes a
        // bar, so "Pizza, Italian" shows as "Pizza | Italian".
        View viewCategories = findViewById(R.id.business_category);
        if (!TextUtils.isEmpty(displayCategories)) {
            displayCategories = adjustCategoryTextLength(viewCategories, displayCategories);
            displayCategories = displayCategories.replace(",", " |");
            ((TextView) viewCategories).setText(displayCategories);
            viewCategories.setVisibility(View.VISIBLE);
        } else {
            ((TextView) viewCategories).setText("");
            // INVISIBLE rather than GONE, so the view keeps its space in the row.
            viewCategories.setVisibility(View.INVISIBLE);
        }

        // Set restaurant price or hidden.
        String price = UIUtil.formatRestaurantPrice(business.restaurantPrice);
        // length() is called on the result directly, so formatRestaurantPrice must return
        // non-null; an empty string keeps the space but hides the price.
        View viewPrice = findViewById(R.id.business_price);
        if (price.length() > 0) {
            ((TextView) viewPrice).setText(price);
            viewPrice.setVisibility(View.VISIBLE);
        } else {
            ((TextView) viewPrice).setText("");
            viewPrice.setVisibility(View.INVISIBLE);
        }

        // Set user rating, trip advisor rating, bbb rating or hidden.
        int countBusinessRating = 0;

        // YPRating
        if (business.rateable && business.ratingCount > 0) {
            // Each rating source adds to countBusinessRating: the own rating adds 2, the
            // tripAdvisor rating 1 and the bbb grade 1. Only zero versus non-zero matters later.
            // For example, 12 own ratings plus a bbb grade gives 3, and the rating container
            // shows.
            View viewBusinessRating = findViewById(R.id.business_rating);
            ((RatingBar) viewBusinessRating).setRating((float) business.averageRating);
            ((RatingBar) viewBusinessRating).setSecondaryProgress(0);
            viewBusinessRating.setVisibility(View.VISIBLE);

            String displayRatingCount = UIUtil.formatItemCount(business.ratingCount);
            View viewRatingCount = findViewById(R.id.business_rating_count);
            ((TextView) viewRatingCount).setText(displayRatingCount);
            viewRatingCount.setVisibility(View.VISIBLE);
            // Adding 2 accounts for both the stars and the count label that were just shown.
            countBusinessRating = countBusinessRating + 2;
        } else {
            findViewById(R.id.business_rating).setVisibility(View.GONE);
            findViewById(R.id.business_rating_count).setVisibility(View.GONE);
        }

        // Show open status.
        findViewById(R.id.open_years_container).setVisibility(View.GONE);
        // The shared open/years container is hidden first. The open label, the years-in-business
        // block and the seniority block can each turn it back on, so it shows when any one of them
        // is shown. For example, openNow "false" with open24Hours "true" still shows "OPEN 24
        // Hours".
        View viewOpenNow = findViewById(R.id.open_status);
        if (!TextUtils.isEmpty(business.openNow)) {
            // The 24-hour label takes precedence over openNow. An empty openNow hides the open
            // label.
            if ("true".equalsIgnoreCase(business.open24Hours)) {
                ((TextView)viewOpenNow).setText("OPEN 24 Hours");
                ((TextView) viewOpenNow).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_indicator, 0, 0, 0);
                viewOpenNow.setVisibility(View.VISIBLE);
                View viewOpennowcontainer = findViewById(R.id.open_years_container);
                viewOpennowcontainer.setVisibility(View.VISIBLE);
            } else if ("true".equalsIgnoreCase(business.openNow)) {
                ((TextView)viewOpenNow).setText("OPEN NOW");
                ((TextView) viewOpenNow).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_indicator, 0, 0, 0);
                viewOpenNow.setVisibility(View.VISIBLE);
                View viewOpennowcontainer = findViewById(R.id.open_years_container);
                viewOpennowcontainer.setVisibility(View.VISIBLE);
            } else {
                viewOpenNow.setVisibility(View.INVISIBLE);
            }
        } else {
            viewOpenNow.setVisibility(View.INVISIBLE);
        }

        // All four years views and the icon are hidden first, so a business without year data
        // shows none of them after a rebind.
        findViewById(R.id.years_business).setVisibility(View.GONE);
        findViewById(R.id.years_business_tag).setVisibility(View.GONE);
        findViewById(R.id.years_yp_business).setVisibility(View.GONE);
        findViewById(R.id.years_yp_business_tag).setVisibility(View.GONE);
        findViewById(R.id.yp_icon_tag).setVisibility(View.GONE);
        // yearEstablished goes through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException. A year five years before the current one shows "5", and the
        // current or a later year gives a difference of zero or less and stays hidden.
        if(!TextUtils.isEmpty(business.yearEstablished)){
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int diff = currentYear -Integer.parseInt(business.yearEstablished);
            if(diff >0 ){
                ((TextView)findViewById(R.id.years_business)).setText(String.format("%d", diff));
                findViewById(R.id.years_business).setVisibility(View.VISIBLE);
                findViewById(R.id.years_business_tag).setVisibility(View.VISIBLE);
                View viewOpennowcontainer = findViewById(R.id.open_years_container);
                viewOpennowcontainer.setVisibility(View.VISIBLE);
            }
        }
        // seniorityYears shows independently of yearEstablished, so both blocks can be visible
        // together.
        if(business.seniorityYears > 0){
            ((TextView)findViewById(R.id.years_yp_business)).setText(String.format("%d", business.seniorityYears));
            findViewById(R.id.years_yp_business).setVisibility(View.VISIBLE);
            findViewById(R.id.years_yp_business_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.yp_icon_tag).setVisibility(View.VISIBLE);
            View viewOpennowcontainer = findViewById(R.id.open_years_container);
            viewOpennowcontainer.setVisibility(View.VISIBLE);
        }

        // TripAdvisor Rating
        int isTripAdvisor = 0;
        // Requires rateable, a tripAdvisor object and a rating above zero. The divider appears
        // only when the own rating block, which needs ratingCount above zero, is also shown to its
        // left.
        if (business.rateable && business.tripAdvisor != null && business.tripAdvisor.rating > 0) {
            if (business.ratingCount > 0) {
                findViewById(R.id.ta_rating_divider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ta_rating_divider).setVisibility(View.GONE);
            }
            findViewById(R.id.ta_owl).setVisibility(View.VISIBLE);
            View viewTripRating = findViewById(R.id.trip_rating);
            ((RatingBar) viewTripRating).setRating((float) business.tripAdvisor.rating);
            viewTripRating.setVisibility(View.VISIBLE);
            View viewTripRatingCount = findViewById(R.id.trip_rating_count);
            ((TextView) viewTripRatingCount).setText(UIUtil.formatItemCount(business.tripAdvisor.reviewCount));
            viewTripRatingCount.setVisibility(View.VISIBLE);
            ++countBusinessRating;
            // Records that the tripAdvisor block is shown, which blocks the bbb grade below.
            isTripAdvisor = 1;
        } else {
            findViewById(R.id.ta_rating_divider).setVisibility(View.GONE);
            findViewById(R.id.ta_owl).setVisibility(View.GONE);
            findViewById(R.id.trip_rating).setVisibility(View.GONE);
            findViewById(R.id.trip_rating_count).setVisibility(View.GONE);
        }

        // BBB rating is shown only when there is no TripAdvisor rating.
        if (isTripAdvisor == 0 && business.features != null && business.features.bbb_grade != null) {
            // rateable and ratingCount above zero are the same conditions that show the own
            // rating, so the divider appears only when there is something on its left.
            if (business.rateable && business.ratingCount > 0) {
                findViewById(R.id.bbb_rating_divider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bbb_rating_divider).setVisibility(View.GONE);

            }
            // The grade string is filled into the bbb_rating format resource with only the first
            // value from bbb_grade.
            View viewBBBRating = findViewById(R.id.business_bbb_rating);
            ((TextView) viewBBBRating).setText(String.format(mContext.getString(R.string.bbb_rating),
                    UIUtil.getFirstValue(business.features.bbb_grade)));
            viewBBBRating.setVisibility(View.VISIBLE);
            ++countBusinessRating;
        } else {
            findViewById(R.id.bbb_rating_divider).setVisibility(View.GONE);
            findViewById(R.id.business_bbb_rating).setVisibility(View.GONE);
        }

        // If Map Card show thin rating with few paddings.
        if (isMapCardView) {
            // With no rating source at all, the own rating bar is made INVISIBLE and counted, so
            // the container stays shown and holds its height as a blank row.
            if (countBusinessRating == 0) {
                findViewById(R.id.business_rating).setVisibility(View.INVISIBLE);
                countBusinessRating++; // increase countBusinessRating as business_rating container should be visible now.
            }
            ViewGroup.MarginLayoutParams businessRatingContainerLP = (ViewGroup.MarginLayoutParams)
                    findViewById(R.id.business_rating_container).getLayoutParams();
            // The map card drops the container's bottom margin to keep the card compact.
            businessRatingContainerLP.bottomMargin = 0;
        }

        // Decide the visibility of rating container.
        decideContainerVisibility(R.id.business_rating_container, countBusinessRating);

        // Set business url
        View viewLink = findViewById(R.id.business_link);
        // The link icon opens the detail screen, not the external URL, and logs with the flag set
        // to true. A tap on the row itself opens the web page instead when externalUrl is present.
        if (business.externalUrl != null) {
            viewLink.setVisibility(View.VISIBLE);
            viewLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBusinessMIP(business);
                    SRPLogging.loggingBusinessNameClick(mContext, business, itemPosition, true);
                }
            });
        } else {
            viewLink.setVisibility(View.GONE);
        }

        //Empty feature view
        TextView featureView = (TextView) findViewById(R.id.business_feature);
        // Size and style are reset on each bind before a label is chosen. The priority is menu
        // first, then services, then products; none of them hides the view.
        featureView.setTextSize(8.0f);
        featureView.setTypeface(null, Typeface.NORMAL);

        // Set feature.
        if (UIUtil.hasRestaurantMenu(business)) {
            featureView.setText("MENU");
            featureView.setVisibility(View.VISIBLE);
        } else if (UIUtil.hasServices(business)) {
            featureView.setText("SERVICES");
            featureView.setVisibility(View.VISIBLE);
        } else if (UIUtil.hasProducts(business)) {
            featureView.setText("PRODUCTS");
            featureView.setVisibility(View.VISIBLE);
        } else {
            featureView.setText("");
            featureView.setVisibility(View.GONE);
        }


        // Set saved business.
        findViewById(R.id.business_saved).setVisibility(
                business.inMyBook && !isfromMybook ? View.VISIBLE : View.INVISIBLE);


        // The name is hidden while its text and tag are set, then shown again after the closed
        // handling. The tag ties the view to this business so the layout callback can tell whether
        // the row was rebound.
        final View viewName = findViewById(R.id.business_name);
        viewName.setVisibility(View.GONE);
        ((TextView) viewName).setText(business.name);
        viewName.setTag(R.id.business_tag, business);
        findViewById(R.id.business_closed).setVisibility(View.GONE);
        // closed of zero means the plain name is kept. Any other value needs the measured width,
        // so the first bind of a business computes the span after layout; later binds reuse
        // business.span at once.
        if (business.closed != 0) {
            if (business.span == null) {
                // Measured width is only known after layout, so calculateSize is deferred to the
                // next global layout pass.
                ViewTreeObserver vto = viewName.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so each bind computes the
                        // span at most once. Before Jelly Bean the removal method had the older name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            viewName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            viewName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // If the row was rebound to another business before layout ran, nothing is
                        // computed, so a stale span never lands on the new business.
                        if (viewName.getTag(R.id.business_tag) != business) {
                            return;
                        }
                        viewName.getMeasuredWidth();
                        viewName.getMeasuredHeight();
                        // calculateSize sets the text itself and returns the span, which is cached
                        // on the business for later binds.
                        business.span = calculateSize((TextView) viewName, business.name, business.closed, findViewById(R.id.business_saved));
                    }
                });
            } else {
                ((TextView) viewName).setText(business.span);
            }
        }
        viewName.setVisibility(View.VISIBLE);

        // If Map Card then don't show the menu, tagline, call, coupon, action button and more locations.
        if (!isMapCardView) {
            // Set menu snippet.
            View viewMenuSnippet = findViewById(R.id.business_snippet);
            // The menu snippet text is styled by formatMenuSnippet; a null snippet clears the text
            // and hides the view.
            if (business.menuSnippet != null) {
                Spanned styledSnippet = UIUtil.formatMenuSnippet(business.menuSnippet);
                ((TextView) viewMenuSnippet).setText(styledSnippet);
                viewMenuSnippet.setVisibility(View.VISIBLE);
            } else {
                ((TextView) viewMenuSnippet).setText("");
                viewMenuSnippet.setVisibility(View.GONE);
            }

            // Show tagline of ad business if it has.
            View viewBusinessTagline = findViewById(R.id.business_tagline);
            // Only ad businesses carry a slogan; an empty one hides the tagline the same way as
            // non-ads.
            if (business instanceof AdMPL && !TextUtils.isEmpty(((AdMPL) business).slogan)) {
                ((TextView) viewBusinessTagline).setText(((AdMPL) business).slogan);
                viewBusinessTagline.setVisibility(View.VISIBLE);
            } else {
                viewBusinessTagline.setVisibility(View.GONE);
            }

            // If there is coupons available
            if (business.coupons != null && business.coupons.length > 0) {
                TextView couponActionCount = (TextView) findViewById(R.id.business_coupon_action_count);
                if (business.coupons.length > 1) {
                    String couponCount = "+" + (business.coupons.length - 1);
                    Spannable spannableString = new SpannableString(couponCount + (business.coupons.length == 2 ? " deal" : " deals"));
                    spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, couponCount.length(), 0);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, couponCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    couponActionCount.setText(spannableString);
                    couponActionCount.setVisibility(View.VISIBLE);
                } else {
                    couponActionCount.setVisibility(View.GONE);
                }
                TextView couponActionLabel = (TextView) findViewById(R.id.business_coupon_action_label);
                // The first coupon's title is the label; an empty title falls back to the generic
                // view-offer string.
                couponActionLabel.setText(TextUtils.isEmpty(business.coupons[0].title)
                        ? getResources().getString(R.string.coupon_desc_view_offer_msg) : business.coupons[0].title);
                couponActionLabel.setVisibility(View.VISIBLE);
                View viewBusinessCoupons = findViewById(R.id.business_coupons);
                viewBusinessCoupons.setVisibility(View.VISIBLE);
                // A tap on the coupon area opens the detail screen anchored at its coupon section
                // and logs the tap.
                viewBusinessCoupons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Goto BPP screen if the user clicks on the coupon area.
                        BPPIntent bppIntent = new BPPIntent(getContext(), BPPUtil.getBPPActivity());
                        bppIntent.setBusiness(business);
                        bppIntent.setAnchorToCoupon(true);
                        ((YPContainerActivity) mContext).startActivityWithAnimation(bppIntent);
                        SRPLogging.logCouponsClick(mContext);
                    }
                });
            } else {
                findViewById(R.id.business_coupons).setVisibility(View.GONE);
            }

            // Set phone, if phone button is tapped, app needs to dial business phone, log call track.
            View viewPhone = findViewById(R.id.business_phone);
            // The phone button shows only for a non-empty phone. The click logs call tracking,
            // then tries to dial, then sends a Firebase event with the business distance.
            if (!TextUtils.isEmpty(business.phone)) {
                viewPhone.setVisibility(View.VISIBLE);
                viewPhone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SRPLogging.clickToCallTracking(mContext, business);
                        // clickToCall rechecks the phone and whether telephony is available, and
                        // places no call when either check fails.
                        clickToCall(business);
                        //Firebase logging;
                        FirebaseAnalyticsHelper.getInstance(mContext).eventCallBusiness(business, business.distance, "Click");
                    }
                });
            } else {
                viewPhone.setVisibility(View.GONE);
            }

            // Setup menu item by action base.

            switch (actionType) {
                // For a named action type the button shows only when the matching feature flag is
                // set, and hides otherwise.
                case "order_online":
                    if (null != business.features && business.features.actions.orderOnline) {
                        setupActionBaseBtn(R.id.action_btn_srp, "order_online", mContext.getString(R.string.order_online_one_line),
                                R.drawable.ic_bpp_order_online, business);
                    } else {
                        findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
                    }
                    break;
                case "reservations":
                    if (null != business.features && business.features.actions.reservations) {
                        setupActionBaseBtn(R.id.action_btn_srp, "reservations", mContext.getString(R.string.book_table_one_line),
                                R.drawable.ic_bpp_book_a_table, business);
                    } else {
                        findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
                    }
                    break;
                case "movie_ticketing":
                    if (null != business.features && business.features.actions.isMovieTicketing) {
                        setupActionBaseBtn(R.id.action_btn_srp, "movie_ticketing", mContext.getString(R.string.buy_movie_ticket_one_line),
                                R.drawable.ic_bpp_showtimes_tickets, business);
                    } else {
                        findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
                    }
                    // The movie cases also hide the feature label that was set earlier in this
                    // bind.
                    findViewById(R.id.business_feature).setVisibility(View.GONE);
                    break;
                case "movie_times":
                    if (null != business.features && business.features.actions.hasMovieTimes) {
                        setupActionBaseBtn(R.id.action_btn_srp, "movie_times", mContext.getString(R.string.see_showtimes),
                                R.drawable.ic_bpp_showtimes_tickets, business);
                    } else {
                        findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
                    }
                    findViewById(R.id.business_feature).setVisibility(View.GONE);
                    break;
                case "scheduling":
                    if (null != business.features && business.features.actions.hasScheduling) {
                        // The scheduling label is picked by showWebsite: book_apt_one_line with a
                        // website, book_appointment_one_line without. The click handler accepts
                        // both.
                        setupActionBaseBtn(R.id.action_btn_srp, "scheduling", showWebsite ?
                                        mContext.getString(R.string.book_apt_one_line) : mContext.getString(R.string.book_appointment_one_line),
                                R.drawable.ic_bpp_make_appointment, business);
                    } else {
                        findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
                    }
                    break;
                case "":
                    // An empty action type lets setVisibilityOfActions choose by priority. That
                    // method reads features.actions, so features must be non-null, which is
                    // checked here.
                    if (null != business.features) {
                        setVisibilityOfActions(business);
                    } else {
                        findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
                    }
                    break;
            }


            // Show more locations button for chain businesses.
            ButtonDrawableAligned button = (ButtonDrawableAligned) findViewById(R.id.business_more_locations);
            // A non-null chainedValue means the business belongs to a chain, and the button starts
            // a chain search using the radius set by setChainSearchRadius.
            if (business.chainedValue != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_srp_nearby_location, 0, 0,
                        0);
                button.setCompoundDrawablePadding(ViewUtil.convertDp(6, mContext));
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        SRPIntent intent = new SRPIntent(mContext);
                        intent.setChainSearch(business.chainedValue, mChainSearchRadius);
                        // The new search is started with an empty action type and back navigation
                        // enabled.
                        intent.setActionBaseBtnClicked("");
                        intent.setBackEnabled(true);
                        ((YPContainerActivity) mContext).startActivityWithAnimation(intent);
                        SRPLogging.loggingChainMoreLocation(mContext);
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }


        // set an onAddToMyBook on the add to book button, save the business
        final View viewAdd2MyBook = findViewById(R.id.business_button_add2mybook);
        // The business and position are stored as tags, and the listener reads them back from the
        // clicked view at click time. inMyBook decides which single button shows: add when not
        // saved, delete when saved.
        viewAdd2MyBook.setTag(R.id.business_tag, business);
        viewAdd2MyBook.setTag(R.id.business_position_tag, itemPosition);
        viewAdd2MyBook.setVisibility(business.inMyBook ? View.GONE : View.VISIBLE);
        viewAdd2MyBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Business be = (Business) v.getTag(R.id.business_tag);
                int position = (int) v.getTag(R.id.business_position_tag);
                SRPLogging.loggingAddToMybookClick(mContext, be);
                // The add task runs first, then the options panel is closed, then the user action
                // and Firebase event are recorded.
                mViewImpl.runTaskAddToMyBook(be, position);
                setOptionsOpen(false, true);

                //UA update
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionAddedBusinessToMyBook, true, false);
                //Firebase logging
                FirebaseAnalyticsHelper.getInstance(mContext).eventFavoriteBusiness(be);
                //show RateMe dialog
                if (RateMeDialogUtil.showRateMeDialog()) {
                    // The rate-me popup is requested only when RateMeDialogUtil says it should be
                    // shown.
                    mViewImpl.runTaskShowRateMePopup();
                }
            }
        });

        // set an onRemove on the delete button, remove the business
        final View viewDelete = findViewById(R.id.business_button_delete);
        viewDelete.setTag(R.id.business_tag, business);
        viewDelete.setTag(R.id.business_position_tag, itemPosition);
        viewDelete.setVisibility(business.inMyBook ? View.VISIBLE : View.GONE);
        viewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete path closes the options panel before removing, the reverse of the add
                // order.
                setOptionsOpen(false, true);
                Business be = (Business) v.getTag(R.id.business_tag);
                int position = (int) v.getTag(R.id.business_position_tag);
                mViewImpl.runTaskRemoveFromMyBook(be, position);
                SRPLogging.loggingRemoveMybookClick(mContext, be);
            }
        });

        // Business item onclick listener
        final View viewSRPBusinessItem = findViewById(R.id.business_swipe_list_item);
        // A row tap opens the external URL in a web view when the business has one, and otherwise
        // opens the detail screen. Both paths log with the flag set to false.
        viewSRPBusinessItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (business.externalUrl != null) {//if external url exist, we show visit website
                    WebViewIntent intent = new WebViewIntent(mContext);
                    intent.setTitle(business.name);
                    intent.setUrl(business.externalUrl);
                    ((YPContainerActivity) mContext).startActivityWithAnimation(intent);
                } else {
                    startBusinessMIP(business);
                }
                SRPLogging.loggingBusinessNameClick(mContext, business, itemPosition, false);
            }
        });

        // Sets the name's right margin on every bind.
        calculateNameRightMargin();
    }

    /**
     * True only when both the description and its website are non-null. The visit-website click
     * handler depends on this, because it reads description.website without a null check.
     */
    private boolean isWebsiteAvailable(Business business) {
        if (business.description != null && business.description.website != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the name plus a status suffix chosen by close_flag: 12 gives COMING SOON, 13 gives
     * MOVED, and any other value gives CLOSED. When the text is too wide, the name is cut using an
     * average character width. For example, a view width of 300, a 30-character name and "... -
     * CLOSED" give len 42; a text width of 420 gives 10 per character, newChars 30 and newLength
     * 18. The result is 18 name characters plus the suffix, with the name color up to and
     * including the dots and a bold status color after.
     */
    private SpannableString calculateSize(TextView viewName, String be_name, int close_flag, View viewSaved) {
        String strClosed;
        switch (close_flag) {
            case 12:
                strClosed = "... - COMING SOON";
                break;
            case 13:
                strClosed = "... - MOVED";
                break;
            default:
                strClosed = "... - CLOSED";
                break;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewName.getLayoutParams();
        // The available width is the measured width minus padding and the left and right margins
        // from the RelativeLayout params.
        int point = viewName.getMeasuredWidth();
        int viewWidth = point - (viewName.getPaddingStart() + viewName.getPaddingEnd() + params.leftMargin + params.rightMargin);
        String temp = be_name + strClosed;
        int len = temp.length();
        Rect bounds = new Rect();

        // Measures the full name plus the dotted suffix as one string, so the fit test includes
        // the suffix.
        viewName.getPaint().getTextBounds(temp, 0, len, bounds);
        int textWidth = bounds.width();

        // Number of characters that fit and number of name characters to keep.
        int newChars;
        int newLength;
        if (textWidth > viewWidth) {
            // Integer division can give an average width of 0 when the text is narrower than its
            // length, for example a text width of 30 over 42 characters; Math.max forces it to 1
            // so the division cannot fail.
            newChars = viewWidth / Math.max(1, textWidth / len);
            newLength = newChars - strClosed.length();
            // When even the suffix alone does not fit, up to five name characters are still kept.
            if (newLength < 0)
                newLength = Math.min(5, be_name.length());
        } else {
            // When everything fits, the full name is kept and newChars equals len, so the branches
            // below use the undotted " - STATUS" form.
            newLength = be_name.length();
            newChars = len;
        }

        // Every branch sets the text on the view itself and returns the same span for caching.
        SpannableString result;
        switch (close_flag) {
            case 12:
                if (newChars < len) {
                    temp = be_name.substring(0, newLength) + "... - COMING SOON";
                    result = new SpannableString(temp);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.srp_list_view_biz_name_text));
                    // The offset of newLength plus 3 covers the name and its three dots, so only
                    // the status words take the status color and bold style.
                    result.setSpan(fcs, 0, newLength + 3, 0);
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.helpful_btn_green));
                    result.setSpan(fcs, newLength + 3, temp.length(), 0);
                    result.setSpan(new StyleSpan(Typeface.BOLD), newLength + 3, temp.length(), 0);
                    viewName.setText(result);
                    viewName.setTag(result);
                } else {
                    temp = be_name + " - COMING SOON";
                    result = new SpannableString(temp);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.srp_list_view_biz_name_text));
                    result.setSpan(fcs, 0, be_name.length() + 3, 0);
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.helpful_btn_green));
                    result.setSpan(fcs, be_name.length(), temp.length(), 0);
                    result.setSpan(new StyleSpan(Typeface.BOLD), be_name.length(), temp.length(), 0);
                    viewName.setText(result);
                    viewName.setTag(result);
                }
                break;
            case 13:
                if (newChars < len) {
                    temp = be_name.substring(0, newLength) + "... - MOVED";
                    result = new SpannableString(temp);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.srp_list_view_biz_name_text));
                    result.setSpan(fcs, 0, newLength + 3, 0);
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.close_red_color));
                    result.setSpan(fcs, newLength + 3, temp.length(), 0);
                    result.setSpan(new StyleSpan(Typeface.BOLD), newLength + 3, temp.length(), 0);
                    viewName.setText(result);
                } else {
                    temp = be_name + " - MOVED";
                    result = new SpannableString(temp);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.srp_list_view_biz_name_text));
                    result.setSpan(fcs, 0, be_name.length() + 3, 0);
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.close_red_color));
                    result.setSpan(fcs, be_name.length(), temp.length(), 0);
                    result.setSpan(new StyleSpan(Typeface.BOLD), be_name.length(), temp.length(), 0);
                    viewName.setText(result);
                }
                break;
            default:
                if (newChars < len) {
                    temp = be_name.substring(0, newLength) + "... - CLOSED";
                    result = new SpannableString(temp);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.srp_list_view_biz_name_text));
                    result.setSpan(fcs, 0, newLength + 3, 0);
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.close_red_color));
                    result.setSpan(fcs, newLength + 3, temp.length(), 0);
                    result.setSpan(new StyleSpan(Typeface.BOLD), newLength + 3, temp.length(), 0);
                    viewName.setText(result);
                } else {
                    temp = be_name + " - CLOSED";
                    result = new SpannableString(temp);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.srp_list_view_biz_name_text));
                    result.setSpan(fcs, 0, be_name.length() + 3, 0);
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.close_red_color));
                    result.setSpan(fcs, be_name.length(), temp.length(), 0);
                    result.setSpan(new StyleSpan(Typeface.BOLD), be_name.length(), temp.length(), 0);
                    viewName.setText(result);
                }
                break;
        }
        return result;
    }

    /**
     * Adjust category text length
     */
    private String adjustCategoryTextLength(View viewCategories, String displayCategories) {
        ((TextView) viewCategories).setText(displayCategories);
        // measure(0, 0) measures with no size limit, giving the width the whole string would need
        // on one line.
        viewCategories.measure(0, 0);
        viewCategories.getMeasuredWidth();

        // A string narrower than half the screen is kept as it is. A measured width of zero goes
        // through the cutting rules below.
        if (viewCategories.getMeasuredWidth() > 0 && viewCategories.getMeasuredWidth() < (ViewUtil.getScreenWidth() / 2)) {
            return displayCategories;
        } else {
            // A comma at index 0 counts as no comma here, since the second search runs only when
            // the first comma is past the start.
            int firstCommaIndex = displayCategories.indexOf(",");
            int secondCommaIndex = -1;
            if (firstCommaIndex > 0) {
                secondCommaIndex = displayCategories.indexOf(",", firstCommaIndex + 1);
            }
            // A single category with no comma, up to 35 characters, is kept whole.
            if (firstCommaIndex < 1 && displayCategories.length() <= 35) {
                //Single short category
                return displayCategories;
            } else {
                // Rules in order: keep two categories when the second comma is within 35
                // characters, so "Pizza, Italian Restaurants, Caterers" keeps "Pizza, Italian
                // Restaurants". Otherwise keep one category when its comma falls between 26 and
                // 35. Otherwise cut a string over 35 at the first space after index 25, or else at
                // 35 characters.
                if (secondCommaIndex > 0 && secondCommaIndex <= 35) {
                    //Keep the first two categories
                    return displayCategories.substring(0, secondCommaIndex);
                } else if (firstCommaIndex > 25 && firstCommaIndex <= 35) {
                    //Keep the first category
                    return displayCategories.substring(0, firstCommaIndex);
                } else if (displayCategories.length() > 35 && displayCategories.indexOf(" ", 25) > 0) {
                    //Cut at the first space after index 25
                    return displayCategories.substring(0, displayCategories.indexOf(" ", 25));
                } else if (displayCategories.length() > 35) {
                    //Cut at 35 characters
                    return displayCategories.substring(0, 35);
                }
            }
        }
        // Strings of 35 characters or fewer that matched no rule are returned unchanged.
        return displayCategories;
    }

    /**
     * Set visibility of actions<br>
     *
     * @param business The business
     */
    private void setVisibilityOfActions(final Business business) {
        // With a website the order is scheduling, then order online, then reservations, and else
        // visit website, so a button always shows. Without a website, reservations wins when both
        // reservations and order online are set, followed by order online, reservations,
        // ticketing, showtimes and scheduling; with none of these the button is hidden.
        if (showWebsite) {//If the business has website links
            if (business.features.actions.hasScheduling) {
                setupActionBaseBtn(R.id.action_btn_srp, "scheduling", mContext.getString(R.string
                        .book_appointment_one_line), R.drawable.ic_bpp_make_appointment, business);
            } else if (business.features.actions.orderOnline) {
                setupActionBaseBtn(R.id.action_btn_srp, "order_online", mContext.getString(R.string
                        .order_online_one_line), R.drawable.ic_bpp_order_online, business);
            } else if (business.features.actions.reservations) {
                setupActionBaseBtn(R.id.action_btn_srp, "reservations", mContext.getString(R.string
                        .book_table_one_line), R.drawable.ic_bpp_book_a_table, business);
            } else {
                setupActionBaseBtn(R.id.action_btn_srp, "visit_website",
                        mContext.getString(R.string.visit_website), R.drawable.ic_srp_visit_website, business);
            }
        } else {//If the business has no website links
            if (business.features.actions.reservations && business.features.actions.orderOnline) {
                setupActionBaseBtn(R.id.action_btn_srp, "reservations", mContext.getString(R.string
                        .book_table_one_line), R.drawable.ic_bpp_book_a_table, business);
            } else if (business.features.actions.orderOnline) {
                setupActionBaseBtn(R.id.action_btn_srp, "order_online", mContext.getString(R.string
                        .order_online_one_line), R.drawable.ic_bpp_order_online, business);
            } else if (business.features.actions.reservations) {
                setupActionBaseBtn(R.id.action_btn_srp, "reservations", mContext.getString(R.string
                        .book_table_one_line), R.drawable.ic_bpp_book_a_table, business);
            } else if (business.features.actions.isMovieTicketing) {
                setupActionBaseBtn(R.id.action_btn_srp, "movie_ticketing", mContext.getString(R.string
                        .buy_movie_ticket_one_line), R.drawable.ic_bpp_showtimes_tickets, business);
            } else if (business.features.actions.hasMovieTimes) {
                setupActionBaseBtn(R.id.action_btn_srp, "movie_times", mContext.getString(R.string
                        .see_showtimes), R.drawable.ic_bpp_showtimes_tickets, business);
            } else if (business.features.actions.hasScheduling) {
                // showWebsite is false in this branch, so book_appointment_one_line is the label
                // chosen here.
                String bookAppointmentText = showWebsite ?
                        mContext.getString(R.string.book_apt_one_line) : mContext.getString(R.string.book_appointment_one_line);
                setupActionBaseBtn(R.id.action_btn_srp, "scheduling", bookAppointmentText,
                        R.drawable.ic_bpp_make_appointment, business);
            } else {
                findViewById(R.id.action_btn_srp).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the shared action button's label, icon and listener and makes it visible. The listener
     * later dispatches on the label text, so the label strings passed in must stay distinct from
     * one another.
     */
    private void setupActionBaseBtn(int btnID, String actionType, String btnLabel, int iconImage, final Business business) {

        ButtonDrawableAligned actionBaseBtn = (ButtonDrawableAligned) findViewById(btnID);
        actionBaseBtn.setText(btnLabel);
        // Keeps the label on one line inside the button.
        actionBaseBtn.setSingleLine();
        actionBaseBtn.setCompoundDrawablesWithIntrinsicBounds(iconImage, 0, 0, 0);
        // Six dp of padding separates the left icon from the label.
        actionBaseBtn.setCompoundDrawablePadding(ViewUtil.convertDp(6, mContext));

        actionBaseBtn.setVisibility(View.VISIBLE);
        actionBaseBtn.setOnClickListener(getViewClickListener(btnLabel, actionType, business));
    }

    /**
     * Dispatches by comparing the button label with string resources, not by actionType, which is
     * used only for logging. A label that matches no branch still logs the click. The order-online
     * and scheduling branches read features.actions without a null check; they are reached only
     * from buttons set up when features was non-null.
     */
    private View.OnClickListener getViewClickListener(final String text, final String actionType, final Business business) {


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action base button
                if (text.equals(mContext.getString(R.string.visit_website))) { // Visit website.
                    startWebActivity(mContext, business.name, business.description.website);
                } else if (text.equals(mContext.getString(R.string.book_table_one_line))) {
                    // The reservation branch rechecks the features flag before opening the
                    // reservation URL and recording the table-booking events.
                    if (business.features != null && business.features.actions.reservations) {
                        startWebActivity(mContext, mContext.getString(R.string.book_table_one_line),
                                business.features.actions.reservationURL);
                        // Book a table.
                        // UA: user booked a table.
                        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionBookedTable, true, false);
                        LocalyticsLogging.getInstance().eventBookATable(business);
                    }
                } else if (text.equals(mContext.getString(R.string.order_online_one_line))) {
                    startWebActivity(mContext, mContext.getString(R.string.order_online_one_line),
                            business.features.actions.orderOnlineURL);
                    // Order Online
                    LocalyticsLogging.getInstance().eventOrderOnline(business);
                } else if (text.equals(mContext.getString(R.string.book_appointment_one_line))
                        || text.equals(mContext.getString(R.string.book_apt_one_line))) {
                    startWebActivity(mContext, mContext.getString(R.string.book_appointment_one_line),
                            business.features.actions.schedulingURL);
                    // Make appointment
                    LocalyticsLogging.getInstance().eventMakeAppointment(business);
                } else if (text.equals(mContext.getString(R.string.buy_movie_ticket_one_line))
                        || text.equals(mContext.getString(R.string.see_showtimes))) {
                    ShowtimesIntent intent = new ShowtimesIntent(mContext);
                    intent.setBusiness(business);
                    // Ticketing is decided from the business flags and not from the label, so a
                    // "see showtimes" button on a ticketing business still opens with ticketing
                    // enabled.
                    final boolean isTicketingType = business.features != null && business.features.actions.isMovieTicketing;
                    intent.setTicketingEnabled(isTicketingType);
                    ((YPContainerActivity) mContext).startActivityWithAnimation(intent);
                    if (isTicketingType) {
                        LocalyticsLogging.getInstance().eventBuyMovieTickets(business);
                    } else {
                        LocalyticsLogging.getInstance().eventViewShowTimes(business);
                    }
                }

                // Runs for every click after whichever branch matched, including when none did.
                SRPLogging.loggingActionBaseButtonClick(mContext, actionType, business);
            }
        };

        return listener;
    }

    /**
     * Read at click time by the more-locations listener, so it may be set before or after setData.
     */
    public void setChainSearchRadius(String radius) {
        mChainSearchRadius = radius;
    }

    /**
     * The context parameter only builds the intent; the start goes through mContext cast to
     * YPContainerActivity.
     */
    private void startWebActivity(Context context, String actionTitle, String url) {
        WebViewIntent intent = new WebViewIntent(context);
        intent.setTitle(actionTitle);
        intent.setUrl(url);
        ((YPContainerActivity) mContext).startActivityWithAnimation(intent);
    }

    /**
     * Opens the detail screen with a shared-element transition. The name and address views are
     * matched by the transition names given in these pairs, and the search term and menu-search
     * flag ride along in the intent.
     */
    private void startBusinessMIP(final Business business) {
        BPPIntent bppIntent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
        bppIntent.setBusiness(business);
        bppIntent.setSearchTerm(mSearchTerm, isMenuSearch);

        ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((YPContainerActivity) mContext,
                new Pair<View, String>(findViewById(R.id.business_name), "businessName"),
                new Pair<View, String>(findViewById(R.id.business_address), "businessAddress"));

        ((YPContainerActivity) mContext).startActivity(bppIntent, transitionOptions.toBundle());
    }

    /**
     * Does nothing unless there is a phone number and telephony is available. Only a placed call
     * records the called-business user action.
     */
    private void clickToCall(Business business) {
        // Phone button is tapped
        if (!TextUtils.isEmpty(business.phone) && AppUtil.isTelephonyServiceEnabled(mContext)) {
            ((YPContainerActivity) mContext).startActivityWithAnimation(AppUtil.getPhoneCallIntent(business.phone));
            //update UA
            // UA: user called a business.
            Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);
        }
    }

    /**
     * Hide the container when it has no visible sections, show it otherwise.
     */
    private void decideContainerVisibility(int containerID, int containerCount) {

        // containerCount only counts visible sections, so zero collapses the container completely
        // with GONE.
        findViewById(containerID).setVisibility(containerCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Set business_name view right margin.
     */
    private void calculateNameRightMargin() {
        // Sixteen dp is converted to pixels on every bind and written into the name's existing
        // layout params.
        int businessSavedMargin = ViewUtil.convertDp(16, mContext);
        //update business name right margin
        ViewGroup.MarginLayoutParams nameLayoutPrams = (ViewGroup.MarginLayoutParams) findViewById(R.id.business_name).getLayoutParams();
        nameLayoutPrams.rightMargin = businessSavedMargin;
    }
}
