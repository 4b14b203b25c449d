/*
 * Shows the detail page for one business, in either a regular layout or a gas-station layout
 * chosen by the bppType intent extra (1 means gas station). onCreate reads the intent and inflates
 * the matching layout. It draws whatever business card the intent data allows, then adds a details
 * fragment or, after a rebuild, finds the restored one by tag. onDetailsDownloaded fills the card
 * from the BPPViewModel for this tab and posts message 1 or 2 to the handler, which adds the map,
 * coupons, gallery, reviews, ads and quick-search fragments. mConfigurationChanged decides whether
 * those fragments are added anew or looked up by tag, and mMapExpanded with mMapAnimationStarted
 * controls back navigation while the map is enlarged. Local broadcasts about reviews, photos and
 * saved businesses update the page in place.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.afsn.AdListener;
import com.google.android.gms.ads.afsn.SearchAdController;
import com.google.android.gms.ads.afsn.search.SearchAdOptions;
import com.google.android.gms.ads.afsn.search.SearchAdRequest;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.DirectionsData;
import com.pelnonix.android.ypmobile.data.GasPricesRanking;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.dialog.AboutVerifyAccountDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.CouponSearchIntent;
import com.pelnonix.android.ypmobile.intent.DirectionsIntent;
import com.pelnonix.android.ypmobile.intent.JoinLandingIntent;
import com.pelnonix.android.ypmobile.intent.NotesIntent;
import com.pelnonix.android.ypmobile.intent.ProfileIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.log.ToolbarLogging;
import com.pelnonix.android.ypmobile.util.AnimationUtils;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.PhotoUtil;
import com.pelnonix.android.ypmobile.util.RateMeDialogUtil;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.BPPSecondaryActionItem;
import com.pelnonix.android.ypmobile.view.YPScrollView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Implements the listener interfaces declared by its map, details, reviews and gallery fragments,
 * plus Session.Listener and BPPDownloadListener. It is also the View.OnClickListener for almost
 * every tappable view on the page and the DialogInterface.OnClickListener for the rate-me dialog,
 * which is why two onClick overloads sit side by side.
 */
public class BPPActivity
        extends YPContainerActivity
        implements View.OnClickListener, BPPGoogleMapFragment.OnMapActionsListener, BPPDetailsFragment.OnDetailFragmentListener, BPPReviewsFragment.OnReviewFragmentListner, BPPGalleryFragment.OnGalleryFragmentListner,
        DialogInterface.OnClickListener, Session.Listener, BPPDownloadListener {
    /**
     * Each fragment reference is filled either by creating the fragment and committing it, or, on
     * a rebuilt page, by findFragmentByTag with the same tag string. Code that calls into these
     * references, such as collapseMap, enableMapScrolling and the try-again click, expects one of
     * those two branches to have run first.
     */
    private BPPGoogleMapFragment mBppGoogleMapFragment;
    private BPPDetailsFragment mBppDetailsFragment;
    private BPPGasDetailsFragment mBppGasDetailsFragment;
    private BPPReviewsFragment mReviewsFragment;
    private BPPGalleryFragment mGalleryFragment;
    /**
     * Per-tab model from BPPViewModel.getInstance(getTabId()), assigned once in onCreate. It holds
     * the downloaded business, the directions data and any network error, and almost every method
     * reads the business from here rather than from mBusiness.
     */
    private BPPViewModel mBppViewModel;
    protected boolean mFromCouponSearch;
    private boolean mFromMenuSearch;
    /**
     * True when fragments from an earlier build already exist in the fragment manager; the handler
     * then looks them up by tag instead of adding a second copy. onSaveInstanceState and the
     * restore path of onCreate set it, and onCreate and onResume clear it whenever no map fragment
     * is found, since that means the handler has not yet built the page.
     */
    private boolean mConfigurationChanged;
    /**
     * True from the start of expandMap until collapseMap. While it is set, both back handlers
     * collapse the map instead of leaving, and the share sheet and the logged page name depend on
     * it.
     */
    private boolean mMapExpanded;
    private int mReviewActionOnDeeplink;
    private boolean mAnchorToReview;
    /**
     * Set true by the expand animation's start callback and false by its end callback. Both back
     * paths return early while it is true, so no collapse can start in the middle of the height
     * animation.
     */
    private boolean mMapAnimationStarted;
    private boolean mLaunchedThroughDeepLink;
    /**
     * The listingId and ypid extras serve as fallbacks for the listing id when no business extra
     * came with the intent; a non-null mYpID also tells the details fragment that the page was
     * opened by ypid.
     */
    private String mListingId;
    private String mYpID;
    /**
     * Search term shown in the toolbar and used for nearby ads; for a coupon-search launch,
     * onResume overwrites it with the last coupon search term.
     */
    private String mWhat;
    /**
     * Business passed in the intent, available before the download finishes. onDetailsDownloaded
     * replaces it with the view model's business, so later readers such as
     * setupBusinessCardLayoutViews and setupLocalReviewPhotoWarning see the downloaded data.
     */
    private Business mBusiness;
    private BPPBgNetworkCalls mBgNetworkCalls;
    private BppBroadcastReceiver mReceiver;
    /**
     * 0 for a regular business, 1 for a gas station. Every check in the class compares against 1,
     * so any other value is handled like a regular business.
     */
    private int mBppType;
    /**
     * Cleared at the start of every broadcast and set only by the photo broadcasts. When
     * onReviewsUpdated runs while it is set, it skips its scroll and star refresh.
     */
    private boolean mGalleryUpdateReceived;
    /**
     * Tab whose BPPViewModel instance this page uses; 12 unless setTabId changes it. onCreate
     * reads it once to fetch mBppViewModel, so a later setTabId affects only the lookup in
     * onDetailsDownloaded, not mBppViewModel itself.
     */
    private int mTabId = 12;
    /**
     * Records that expandMap slid the local review warning away, or that
     * setupLocalReviewPhotoWarning hid it while the map was expanded, so collapseMap knows to
     * slide it back in.
     */
    private boolean mDockedBarHiddenInMapExpandState;
    /**
     * True when the tripAdvisor rating row is absent. setGalleryCount repositions the photo-count
     * label with explicit margins only when this is false. setupBusinessCardLayoutViews sets it
     * before calling setGalleryCount, so that order must be kept.
     */
    private boolean mBppGalleryCountInRowWithStars;
    /**
     * Written by getCouponsId as a side effect and read right after it when the coupons fragment
     * is created, so getCouponsId must run before BPPCouponsFragment.newInstance.
     */
    private boolean mIsRelatedCoupons = false;

    /**
     * Kept in a field because the ad-loaded callback uses the same controller to create and fill
     * the ad view.
     */
    private SearchAdController mSearchAdController;
    /**
     * The toolbar search text field. onResume and updateToolBarSearchText reassign it, and
     * setSearchTextField writes into whichever instance it holds, so it must be assigned before
     * that method runs.
     */
    private EditText lSearchTextView;
    /**
     * Consumed once: whichever of the handler or onReviewsUpdated first reveals the coupons
     * container clears it and schedules the scroll.
     */
    private boolean mAnchorToCoupon;
    /**
     * Animated book image and its container, shown while a regular business loads.
     * onDetailsDownloaded hides the container and clears the image, and the try-again click shows
     * them again.
     */
    private ImageView bookProgressView;
    private LinearLayout loadingProgressBar;

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * thread that creates the activity, the main thread. onDetailsDownloaded posts to it with
     * sendEmptyMessage, so the fragments are added on a later pass of the message loop, after the
     * card setup has returned. Message 1 builds the regular page and 2 the gas-station page; any
     * other value does nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            Fragment frag;
            FragmentTransaction fragTransaction;
            // May be null here, and most branches below test it. The coupons branch needs no test
            // of its own because getCouponsId returns View.NO_ID for a null business.
            Business business = mBppViewModel.getBusiness();

            switch (msg.what) {
                case 1:
                    // Google map
                    if (!mConfigurationChanged) {
                        // On a fresh build the map fragment is added under BPP_MAP_TAG. After a
                        // rebuild the fragment manager already holds it, so it is only looked up;
                        // adding it again would stack a second map in the same container.
                        mBppGoogleMapFragment = BPPGoogleMapFragment.newInstance();
                        fragTransaction = getSupportFragmentManager().beginTransaction();
                        fragTransaction.add(R.id.bpp_map_container, mBppGoogleMapFragment, "BPP_MAP_TAG");
                        fragTransaction.commit();
                    } else {
                        mBppGoogleMapFragment = (BPPGoogleMapFragment) getSupportFragmentManager().findFragmentByTag("BPP_MAP_TAG");
                    }

                    // Fills the featured review card from the first highlighted review, or hides
                    // it.
                    handleFeatureReviewDisplay();

                    // Prefers the container for the business's own coupons over the one for
                    // related coupons and sets mIsRelatedCoupons to match. For example, a business
                    // with no coupons but two related coupons yields
                    // related_coupons_fragment_container and a true flag, which newInstance then
                    // receives.
                    int couponContainerId = getCouponsId(business);
                    // Coupon
                    if (couponContainerId != View.NO_ID && !mConfigurationChanged) {
                        frag = BPPCouponsFragment.newInstance(business, mIsRelatedCoupons);
                        fragTransaction = getSupportFragmentManager().beginTransaction();
                        fragTransaction.add(couponContainerId, frag, "BPP_COUPONS_TAG");
                        fragTransaction.commit();

                        // for rateable businesses the reviews fragment decides when the coupons are shown
                        if (!business.rateable) {
                            findViewById(couponContainerId).setVisibility(View.VISIBLE);
                            // The intent's anchor request is consumed here so the page scrolls
                            // only once. The 300 ms delay gives the freshly committed fragment a
                            // layout pass before getTop is read for the scroll target.
                            if (mAnchorToCoupon) {
                                mAnchorToCoupon = false;
                                (new Handler()).postDelayed(() -> {
                                            final ScrollView scrollView = findViewById(R.id.bpp_main_page_scroll_view);
                                            scrollView.smoothScrollTo(0, findViewById(R.id.coupons_fragment_container).getTop());
                                        },
                                        300);
                            }
                        }
                    }

                    // Gallery
                    if (business != null && (business.photosDisplayAllowed ||
                            (business.mediaData != null && (business.mediaData.mdVideoThumb != null || business.mediaData.mdYp360Id != null)))) {
                        // This branch runs when photos may be shown or when the media data carries
                        // a video thumbnail or a 360 id; otherwise the container is hidden. The
                        // same add-or-look-up rule as for the map applies.
                        if (!mConfigurationChanged) {
                            mGalleryFragment = BPPGalleryFragment.newInstance(false);
                            fragTransaction = getSupportFragmentManager().beginTransaction();
                            fragTransaction.add(R.id.gallery_fragment_container, mGalleryFragment, "BPP_GALLERY_TAG");
                            fragTransaction.commit();
                        } else {
                            mGalleryFragment = (BPPGalleryFragment) getSupportFragmentManager().findFragmentByTag("BPP_GALLERY_TAG");
                        }
                    } else {
                        findViewById(R.id.gallery_fragment_container).setVisibility(View.GONE);
                    }

                    // Show Banner AD for non premium business only
                    if (business != null && !business.isPaid) {
                        // displayAdSenseAd hides the ad window itself when the business has no
                        // heading text to query.
                        displayAdSenseAd(business);
                    }

                    // YP Review and Rating
                    if (business != null && business.rateable) {

                        // Runs only for rateable businesses. disableAnchorToReviewOnce is called
                        // before the commit when the intent did not set anchorToReview. The
                        // fragment also receives the follow_unfollow action string.
                        if (!mConfigurationChanged) {
                            mReviewsFragment = BPPReviewsFragment.newInstance(true, "follow_unfollow");
                            if (!mAnchorToReview) {
                                mReviewsFragment.disableAnchorToReviewOnce();
                            }
                            fragTransaction = getSupportFragmentManager().beginTransaction();
                            fragTransaction.add(R.id.reviews_fragment_container, mReviewsFragment, "BPP_REVIEWS_TAG");
                            fragTransaction.commit();
                        } else {
                            mReviewsFragment = (BPPReviewsFragment) getSupportFragmentManager().findFragmentByTag("BPP_REVIEWS_TAG");
                        }
                    } else {
                        findViewById(R.id.reviews_fragment_container).setVisibility(View.GONE);
                    }

                    // Nearby N ads
                    if (business != null && ((business.alsoClicked != null && !business.isPaid)
                            || (business.listingType != null && business.listingType.compareToIgnoreCase("free") == 0 && business.mappable))) {
                        // The nearby banner appears for an unpaid business with alsoClicked data,
                        // or for a mappable business whose listingType equals "free" ignoring
                        // case. It is added without a tag and never looked up, so on a rebuild the
                        // handler leaves whatever the fragment manager restored.
                        if (!mConfigurationChanged) {
                            frag = BPPNearByNAdBannerFragment.newInstance(mWhat);
                            fragTransaction = getSupportFragmentManager().beginTransaction();
                            fragTransaction.add(R.id.nearby_fragment_container, frag);
                            fragTransaction.commit();
                        }
                    } else {
                        findViewById(R.id.nearby_fragment_container).setVisibility(View.GONE);
                    }

                    // QuickSearch
                    if (!mConfigurationChanged) {
                        frag = BPPQuickSearchFragment.newInstance();
                        fragTransaction = getSupportFragmentManager().beginTransaction();
                        fragTransaction.add(R.id.quicksearch_fragment_container, frag);
                        fragTransaction.commit();
                    }

                    // The suggest-an-edit row appears only for improvable businesses. Its click
                    // goes to onClick, which opens bppUpdateBusinessInfo.
                    BPPSecondaryActionItem suggest = (findViewById(R.id.bpp_suggest_an_edit));
                    if (business != null && business.improvable) {
                        suggest.setDrawableAndTitle(R.drawable.ic_bpp_suggest_an_edit, getString(R.string.suggest_an_edit));
                        suggest.showBottomBoarderLine();
                        suggest.setVisibility(View.VISIBLE);
                        suggest.setOnClickListener(BPPActivity.this);
                    } else {
                        suggest.setVisibility(View.GONE);
                    }

                    // The manage row is shown when the business is claimed and the signed-in
                    // user's profile userId is among business.features.userId; the claim prompt is
                    // then hidden. Otherwise the claim prompt shows when nobody is signed in or
                    // the business is unclaimed. It stays hidden for a signed-in user viewing a
                    // business that someone else claimed.
                    BPPSecondaryActionItem set = (findViewById(R.id.bpp_manage_business_profile));
                    User user = Data.appSession().getUser();
                    if (business != null && business.claimed != null && user != null && business.features != null
                            && business.features.userId != null && Arrays.asList(business.features.userId).contains(user.profile.userId)) {
                        set.setDrawableAndTitle(R.drawable.ic_bpp_manage_business_profile, getString(R.string.manage_your_listing));
                        set.showBottomBoarderLine();
                        set.setVisibility(View.VISIBLE);
                        set.setOnClickListener(BPPActivity.this);
                        findViewById(R.id.bpp_claim_this_business_layout).setVisibility(View.GONE);
                    }
                    // Listing is not managed by the current user
                    else {
                        set.setVisibility(View.GONE);

                        //User is NOT signed into YP
                        if (user == null
                                //Business is not claimed
                                || (business != null && business.claimed == null)) {
                            RelativeLayout claimYourListing = findViewById(R.id.bpp_claim_this_business_layout);
                            claimYourListing.setVisibility(View.VISIBLE);
                            claimYourListing.setOnClickListener(BPPActivity.this);
                        } else {
                            findViewById(R.id.bpp_claim_this_business_layout).setVisibility(View.GONE);
                        }
                    }
                    break;

                // Gas-station pages take their coordinates from the biz extra rather than from the
                // view model. setGasStationLocation is called before the add, so the new map
                // fragment has its location before it is attached. Only the map, the banner ad and
                // quick search are added.
                case 2:
                    // Map for gas station
                    if (!mConfigurationChanged) {
                        Intent intent = getIntent();
                        GasStation gasStation = intent.getParcelableExtra("biz");
                        mBppGoogleMapFragment = BPPGoogleMapFragment.newInstance();
                        mBppGoogleMapFragment.setGasStationLocation(gasStation.latitude, gasStation.longitude);
                        fragTransaction = getSupportFragmentManager().beginTransaction();
                        fragTransaction.add(R.id.bpp_map_container, mBppGoogleMapFragment, "BPP_MAP_TAG");
                        fragTransaction.commit();
                    } else {
                        mBppGoogleMapFragment = (BPPGoogleMapFragment) getSupportFragmentManager().findFragmentByTag("BPP_MAP_TAG");
                    }

                    // Banner ad
                    if (!mConfigurationChanged) {
                        frag = BPPAdBannerFragment.newInstance();
                        fragTransaction = getSupportFragmentManager().beginTransaction();
                        fragTransaction.add(R.id.ad_banner_fragment_container, frag);
                        fragTransaction.commit();
                    }

                    // Quick Search
                    if (!mConfigurationChanged) {
                        frag = BPPQuickSearchFragment.newInstance();
                        fragTransaction = getSupportFragmentManager().beginTransaction();
                        fragTransaction.add(R.id.quicksearch_fragment_container, frag);
                        fragTransaction.commit();
                    }
                    break;
            }
        }
    };

    /**
     * Toolbar back button. It is ignored while the map animates and collapses an expanded map.
     * Otherwise it runs onSoftBackPressed and then finish, whereas onBackPressed defers to super
     * instead.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //don't respond if animation for map is started
            if (mMapAnimationStarted) {
                return;
            }
            if (mMapExpanded) {
                collapseMap();
            } else {
                onSoftBackPressed();
                finish();
            }
        }
    };

    /**
     * Shared by both floating map buttons, and it recolors both whichever one is touched. On
     * ACTION_DOWN it stores the touched view's bounds in parent coordinates. On a move or cancel
     * it converts the touch point the same way, and if the point has left those bounds it resets
     * both ripples to white and clears the pressed state. For a 56-pixel button at left 100, a
     * move to x = 70 inside the view gives 170, past the right edge at 156, so the press is
     * dropped. Returning false lets normal click handling still run.
     */
    View.OnTouchListener fabTouchListener = new View.OnTouchListener() {
        private Rect rect = null;

        public boolean onTouch(View v, MotionEvent event) {
            FloatingActionButton floatingCallButton = (FloatingActionButton) findViewById(R.id.bpp_call_map);
            FloatingActionButton floatingDirectionButton = (FloatingActionButton) findViewById(R.id.bpp_directions_map);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                floatingCallButton.setRippleColor(getResources().getColor(R.color.action_bar_background));
                floatingDirectionButton.setRippleColor(getResources().getColor(R.color.action_bar_background));
            }
            if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
                    && rect != null && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                floatingCallButton.setRippleColor(Color.WHITE);
                floatingCallButton.setPressed(false);

                floatingDirectionButton.setRippleColor(Color.WHITE);
                floatingDirectionButton.setPressed(false);
            }

            return false;
        }
    };

    /**
     * Consumes every touch, so the RatingBar never changes its own rating. On ACTION_UP it scrolls
     * to the reviews, passing the Integer tag set alongside the stars: 0 for the own-rating bar
     * and 1 for the tripAdvisor bar. Any view given this listener must carry such a tag.
     */
    View.OnTouchListener ratingBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Scroll to the reviews upon rating star click
                scrollToReview((Integer) v.getTag());
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // user is starting to touch the box
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // user has cancelled the selection
            }
            return true;
        }
    };

    /**
     * After super has written its state, the bundle is cleared, so the framework state just
     * stored, fragment state included, is not handed to a rebuilt instance. The flag is set on
     * this instance, so if the instance survives, later handler runs look fragments up by tag
     * until onResume finds no map fragment and resets it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mConfigurationChanged = true;
        outState.clear();
    }

    /**
     * Starts an indexing view action only once a business is loaded. onStop ends an action built
     * the same way from the same business, so getAction must produce matching values both times.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mBppViewModel.getBusiness() != null) {
            FirebaseUserActions.getInstance().start(getAction());
        }
    }

    @Override
    protected void onStop() {
        if (mBppViewModel != null && mBppViewModel.getBusiness() != null) {
            FirebaseUserActions.getInstance().end(getAction());
        }
        super.onStop();
    }

    /**
     * Copies the launch extras into fields, and it must run before anything in onCreate reads
     * mBppType, the listing ids or mBusiness. Absent booleans default to false and absent strings
     * stay null.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        mBusiness = (Business) intent.getParcelableExtra("business");

        // search term used for the toolbar and nearby searches
        mWhat = intent.getStringExtra("searchTerm");
        mFromMenuSearch = intent.getBooleanExtra("isMenu", false);

        // when coming from coupon search
        mFromCouponSearch = intent.getBooleanExtra("fromCoupon", false);

        mListingId = intent.getStringExtra("listingId");
        mYpID = intent.getStringExtra("ypid");
        mLaunchedThroughDeepLink = intent.getBooleanExtra("isLaunchedThroughDeepLink", false);

        // -1 when the extra is missing; onDetailsDownloaded acts only on 1.
        mReviewActionOnDeeplink = getIntent().getIntExtra("reviewActionType", -1);

        mAnchorToReview = intent.getBooleanExtra("anchorToReview", false);

        mAnchorToCoupon = intent.getBooleanExtra("anchorToCoupon", false);

        // Regular BPP if == 0, gas station if == 1
        mBppType = intent.getIntExtra("bppType", 0);
    }

    public int getTabId() {
        return mTabId;
    }

    public void setTabId(int tabId) {
        mTabId = tabId;
    }

    /**
     * Builds the view action from the loaded business's name and the URL from getUrl. Callers must
     * make sure the view model already holds a business, as onStart and onStop do.
     */
    public Action getAction() {
        Business business = mBppViewModel.getBusiness();
        return Actions.newView(business.name, getUrl(business));
    }

    /**
     * Appends city, state, the /mip/ segment and the name to the URI prefix resource, plus "-" and
     * the listing id when an impression exists. With city Springfield, state IL, name Cafe and
     * listing id 42, the result is the prefix followed by "Springfield-IL/mip/Cafe-42".
     */
    private String getUrl(Business business) {
        StringBuilder url = new StringBuilder(getString(R.string.google_appindexing_uri));
        url.append(business.city);
        url.append("-");
        url.append(business.state);
        url.append("/mip/");
        url.append(business.name);

        if (business.impression != null) {
            url.append("-");
            url.append(business.impression.listingId);
        }

        return url.toString();
    }

    /**
     * Builds the page in a fixed order. The intent is parsed first because the layout choice
     * depends on mBppType. The view model and the network helper are created before the card setup
     * methods use them. The card is drawn before any download, so a business passed in the intent
     * shows at once. Then the details fragment is created or recovered, and regular pages register
     * a local broadcast receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableBottomBar();
        super.onCreate(savedInstanceState);

        parseIntent();

        BPPLogging.getInstance().setBppPageName("MIP_business_detail");

        mBppViewModel = BPPViewModel.getInstance(getTabId());

        mBgNetworkCalls = new BPPBgNetworkCalls(this, this);

        if (mBppType == 1) {
            setContentView(R.layout.activity_gas_bpp);
            setupGasBusinessCard();
        } else {
            setContentView(R.layout.activity_business_bpp);
            Data.appSession().setUpdateHistory(true);
            setupBusinessCardLayoutViews();
        }

        loadingProgressBar = findViewById(R.id.loading_progressbar);
        bookProgressView = findViewById(R.id.book_progress_view);

        // The generic spinner is shown for both layouts until onDetailsDownloaded hides it.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        progressBar.setVisibility(View.VISIBLE);

        // Initializes the Maps SDK before the handler creates any map fragment.
        MapsInitializer.initialize(getApplicationContext());

        // Listing id preference: the impression id of the business extra, then the listingId
        // extra, then the ypid extra. A business extra, when present, must carry an impression.
        // The try-again click repeats the same chain.
        String listingId = mBusiness != null ? mBusiness.impression.listingId : mListingId;
        if (listingId == null) {
            listingId = mYpID;
        }

        // A new details fragment is added on a first launch, and also when a saved bundle exists
        // but the fragment manager holds no fragment under BPP_DETAILS_TAG.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentByTag("BPP_DETAILS_TAG") == null) {
            // Create Details Fragment
            if (mBppType == 1) {
                Intent intent = getIntent();
                mBppGasDetailsFragment = BPPGasDetailsFragment.newInstance((GasStation) intent.getParcelableExtra("biz"),
                        (GasPricesRanking) intent.getParcelableExtra("ranking"));
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                fragTransaction.add(R.id.bpp_details_container, mBppGasDetailsFragment, "BPP_DETAILS_TAG");
                fragTransaction.commit();
            } else {
                // The animated book image plays until onDetailsDownloaded clears it. The third
                // newInstance argument passes whether the page was opened by ypid.
                Glide.with(this).asGif().load(R.raw.book_progress).into(bookProgressView);
                String listingtype = mBusiness != null ? mBusiness.listingType : "";
                mBppDetailsFragment = BPPDetailsFragment.newInstance(listingId, true, mYpID != null, listingtype);
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                fragTransaction.add(R.id.bpp_details_container, mBppDetailsFragment, "BPP_DETAILS_TAG");
                fragTransaction.commit();
            }
        } else {
            // Restore path: fragments are taken from the fragment manager. If no map fragment
            // exists, the handler had not built the page before the rebuild, so the flag is
            // cleared and the handler will add everything anew. When the view model, which is
            // fetched by tab id rather than created here, already holds a business, the page is
            // rebuilt from it at once.
            mConfigurationChanged = true;
            if (mBppType == 1) {
                mBppGasDetailsFragment = (BPPGasDetailsFragment) getSupportFragmentManager().findFragmentByTag("BPP_DETAILS_TAG");
            } else {
                mBppDetailsFragment = (BPPDetailsFragment) getSupportFragmentManager().findFragmentByTag("BPP_DETAILS_TAG");
            }

            if (getSupportFragmentManager().findFragmentByTag("BPP_MAP_TAG") == null) {
                mConfigurationChanged = false;
            }

            if (mBppViewModel.getBusiness() != null) {
                onDetailsDownloaded();
            }
        }

        // Only regular pages listen for broadcasts. onDestroy applies the same mBppType check
        // before unregistering, so the two checks must change together.
        if (mBppType != 1) {
            mReceiver = new BppBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED");
            intentFilter.addAction("com.pelnonix.android.PHOTO_DELETED");
            intentFilter.addAction("com.pelnonix.android.PHOTO_CAPTION_UPDATED");
            intentFilter.addAction("com.pelnonix.android.REVIEW_WRITTEN");
            intentFilter.addAction("local_review_submitted");
            intentFilter.addAction("com.pelnonix.android.REVIEW_DELETED");
            intentFilter.addAction("com.pelnonix.android.REVIEW_EDITED");
            intentFilter.addAction("com.pelnonix.android.REVIEW_HELPFUL_EDITED");
            intentFilter.addAction("follow_unfollow");
            intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ADDED");
            intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_REMOVED");
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Shows the menu arrow or the coupon arrow at the start of the search field and widens the
     * field's left padding to make room for it. Otherwise it hides both arrows and restores the
     * default padding. Only the arrow being shown gets this activity as its click listener.
     */
    private void showHideArrowButton(View view, boolean show, boolean isMenu) {
        if (show) {
            view.findViewById(isMenu ? R.id.toolbar_sub_search_arrow_menu : R.id.toolbar_sub_search_arrow_coupon).setVisibility(View.VISIBLE);
            view.findViewById(isMenu ? R.id.toolbar_sub_search_arrow_menu : R.id.toolbar_sub_search_arrow_coupon).setOnClickListener(this);
            view.findViewById(R.id.toolbar_search_field).setPadding(
                    (int) getResources().getDimension(isMenu ? R.dimen.sb_left_padding_menu_arrow : R.dimen.sb_left_padding_coupon_arrow),
                    0,
                    (int) getResources().getDimension(R.dimen.search_drawable_padding),
                    0);
        } else {
            view.findViewById(R.id.toolbar_sub_search_arrow_menu).setVisibility(View.GONE);
            view.findViewById(R.id.toolbar_sub_search_arrow_coupon).setVisibility(View.GONE);
            view.findViewById(R.id.toolbar_search_field).setPadding(
                    (int) getResources().getDimension(R.dimen.search_box_left_padding),
                    0,
                    (int) getResources().getDimension(R.dimen.search_box_right_padding),
                    0);
        }
    }

    /**
     * Used when no search term came with the intent: puts the loaded business name into the
     * toolbar field and refreshes the options menu. The field is found from the toolbar's root
     * view; if the search box from onResume is not attached yet, the null check skips the update.
     */
    private void updateToolBarSearchText() {
        View toolbar = getActionBarToolbar().getRootView();
        if (null != toolbar) {
            lSearchTextView = ((EditText) toolbar.findViewById(R.id.toolbar_search_field));
            if (null != lSearchTextView
                    && null != mBppViewModel
                    && mBppViewModel.getBusiness() != null) {
                lSearchTextView.setFocusable(false);
                setSearchTextField(mBppViewModel.getBusiness().name);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * The primary menu item opens the share sheet, passing whether the map is expanded, and logs
     * the share click twice. The item is reported as handled even when no business is loaded and
     * nothing is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_primary) {
            Business business = mBppViewModel.getBusiness();
            if (business != null) {
                FragmentManager fm = getSupportFragmentManager();
                BPPShareOptionsFragment.newInstance(mMapExpanded)
                        .show(fm, "com.pelnonix.android.ypmobile.bpp.BPPShareOptionsFragment");
                com.pelnonix.android.ypmobile.log.Log.admsToolbarClick(this,
                        ToolbarLogging.logADMSShareClick(ToolbarLogScreen.MIP_BUSINESS_DETAIL.toString()));
                com.pelnonix.android.ypmobile.log.Log.ypcstToolbarClick(
                        this,
                        ToolbarLogging.logYPCSTShareClick(ToolbarLogScreen.MIP_BUSINESS_DETAIL.toString()));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes the receiver registration made in onCreate and the session listener added in
     * onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBppType != 1) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        Data.appSession().removeListener(this);
    }

    /**
     * Rebuilds the toolbar on every resume. It resets the rebuild flag when no map fragment
     * exists, subscribes to session changes, tags the toolbar for logging and installs the back
     * handler. It then inflates a new search box that opens search screens instead of accepting
     * typing, fills it with the search term or the business name, and may offer the rate-me
     * dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mConfigurationChanged && getSupportFragmentManager().findFragmentByTag("BPP_MAP_TAG") == null) {
            mConfigurationChanged = false;
        }

        Data.appSession().addListener(this);

        ViewGroup layout = getActionBarToolbar();
        layout.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_BUSINESS_DETAIL);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        enableToolbarBackButton(true, onBackClickListener);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Gas pages give the search box an end margin. Regular pages set the three-dot menu tag
        // and log either the map page name or the normal page name, depending on mMapExpanded.
        if (mBppType == 1) {
            layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.search_box_left_right_margin));
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_gas_detail_pagename));
        } else {
            layout.setTag(ToolbarMenuItem.MENU_ITEM_3DOT_ICON);
            LocalyticsLogging.getInstance().eventPageView(getString(mMapExpanded ? R.string.bpp_map_pagename : R.string.bpp_pagename));
        }

        // Add search box at toolbar
        View searchBox = getLayoutInflater().inflate(R.layout.toolbar_searchbox, null);
        lSearchTextView = ((EditText) searchBox.findViewById(R.id.toolbar_search_field));
        // The field is not focusable and, just below, gets no key listener, so a tap reaches
        // onClick and opens a search screen rather than a keyboard.
        lSearchTextView.setFocusable(false);
        lSearchTextView.setOnClickListener(this);
        ((EditText) searchBox.findViewById(R.id.toolbar_search_field)).setKeyListener(null);
        // Hide location icon from search bar
        searchBox.findViewById(R.id.toolbar_loc_icon).setVisibility(View.GONE);
        searchBox.findViewById(R.id.yellow_divider).setVisibility(View.GONE);
        searchBox.findViewById(R.id.toolbar_search_icon).setOnClickListener(this);
        searchBox.findViewById(R.id.search_voice).setVisibility(View.GONE);
        lSearchTextView.setVisibility(View.VISIBLE);

        // For a coupon-search launch, the term stored in the search session replaces the term from
        // the intent.
        if (mFromCouponSearch) {
            mWhat = Data.srpSession().getCouponLastSearchTerm();
        }

        // The field shows the search term when there is one, otherwise the name of the business
        // from the intent; with neither, it is left unset here.
        if (mWhat != null) {
            setSearchTextField(mWhat);
        } else if (mBusiness != null) {
            setSearchTextField(mBusiness.name);
        }

        // The arrow variant follows the launch source, and a menu launch takes precedence over a
        // coupon launch.
        if (mFromMenuSearch) {
            showHideArrowButton(searchBox, true, true);
        } else if (mFromCouponSearch) {
            showHideArrowButton(searchBox, true, false);
        }
        searchBox.setLayoutParams(layoutParams);
        layout.addView(searchBox);

        //prompting rate me popup at BPP
        if (RateMeDialogUtil.showRateMeDialog()) {
            // This activity is passed as the listener for all three buttons, so the user's choice
            // arrives in onClick(DialogInterface, int).
            String msg = "We hope you're enjoying the YP app. Please take a moment to rate it!";
            BPPUtil.showAlertDialog(this, null, msg, "Rate YP\nNow", "Maybe\nLater", "No\nThanks", this, BPPActivity.this, BPPActivity.this);
        }
    }

    /**
     * Writes a two-part label: the term followed by two spaces in one color, then, when a location
     * name exists, "|  " and that name in a second color. A location with source 0 is labeled with
     * the current_location string; any other source uses fullName. For the term pizza and fullName
     * "Springfield, IL", the field reads "pizza  |  Springfield, IL". The padding is reset on each
     * call.
     */
    private void setSearchTextField(String what){
        String englishString;
        String locationStr;
        Location location = Data.appSession().getLocation();

        if(location != null){
            if(location.source == 0){
                locationStr = getString(R.string.current_location);
            }else{
                locationStr = location.fullName;
                locationStr = locationStr != null ? locationStr : "";
            }
        } else {
            locationStr = "";
        }
        englishString = what + "  ";
        Spannable wordtoSpan = new SpannableString(englishString);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lSearchTextView.setText(wordtoSpan);

        if(!TextUtils.isEmpty(locationStr)) {
            englishString = "|  " + locationStr;
            Spannable wordtoSpan2 = new SpannableString(englishString);
            wordtoSpan2.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), 0, wordtoSpan2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lSearchTextView.append(wordtoSpan2);
        }
        lSearchTextView.setPadding((int) getResources().getDimension(R.dimen.search_box_left_padding), 0, (int) getResources().getDimension(R.dimen.search_drawable_padding), 0);
    }

    /**
     * The permission-dialog flag is cleared for every result. For request code 3, the business is
     * added to contacts only when the first permission was granted. An empty result array counts
     * as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndroidPermissionManager.isPermissionDialogInForeground = false;
        switch (requestCode) {
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BPPUtil.addToContacts(this, mBppViewModel.getBusiness());
                } else {
                    Toast.makeText(this, getString(R.string.contact_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Decides which floating buttons appear over the expanded map. A gas station, read again from
     * the biz extra, is used as a Business and forced mappable, so its directions button always
     * shows. The call button shows when a phone exists and gets the disabled drawable when the
     * device has no telephony. The directions button is lifted above the address panel by 16
     * converted plus that panel's height. Without it, the call button drops to the bottom with
     * margins of 16 and 64 converted.
     */
    private void showFloatingButtonsOnMap() {
        Business business = null;
        if (mBppType == 1) {
            GasStation gasStation = getIntent().getParcelableExtra("biz");
            business = gasStation;
            business.phone = gasStation.phone;
            business.mappable = true;
        } else {
            business = mBppViewModel.getBusiness();
        }

        FloatingActionButton floatingCallButton = (FloatingActionButton) findViewById(R.id.bpp_call_map);
        FloatingActionButton floatingDirectionButton = (FloatingActionButton) findViewById(R.id.bpp_directions_map);

        if (business.phone != null) {
            floatingCallButton.setVisibility(View.VISIBLE);

            floatingCallButton.setOnTouchListener(fabTouchListener);
            // disable the call button when telephony isn't available
            if (!AppUtil.isTelephonyServiceEnabled(this)) {
                floatingCallButton.setEnabled(false);
                floatingCallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_mip_call_disabled));
            } else {
                floatingCallButton.setOnClickListener(this);
            }
        } else {
            floatingCallButton.setVisibility(View.GONE);
        }

        if (business.mappable) {
            floatingDirectionButton.setVisibility(View.VISIBLE);
            floatingDirectionButton.setOnClickListener(this);

            floatingDirectionButton.setOnTouchListener(fabTouchListener);
            RelativeLayout.LayoutParams directionFloatingButtonLayoutParams = (RelativeLayout.LayoutParams) floatingDirectionButton.getLayoutParams();
            if (mBppType == 1) {
                directionFloatingButtonLayoutParams.bottomMargin =
                        ViewUtil.convertDp(16, this) + getAddressViewHeight();
            } else {
                directionFloatingButtonLayoutParams.bottomMargin =
                        ViewUtil.convertDp(16, this) + getAddressViewHeight();
            }
            floatingDirectionButton.setLayoutParams(directionFloatingButtonLayoutParams);
        } else {
            floatingDirectionButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams callFloatingButtonLayoutParams = (RelativeLayout.LayoutParams) floatingCallButton.getLayoutParams();
            callFloatingButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            callFloatingButtonLayoutParams.setMargins(0, 0, ViewUtil.convertDp(16, this), ViewUtil.convertDp(64, this));
            floatingCallButton.setLayoutParams(callFloatingButtonLayoutParams);
        }
    }

    /**
     * Undoes expandMap without an animation. It zooms back to the business, turns off map panning,
     * restores the address click and the warning bar if expandMap hid it, and hides both floating
     * buttons. It then shrinks the map container to the height ViewUtil.convertDp gives for 64 and
     * scrolls the page back to the top with scrolling re-enabled. The logged page name is reset.
     */
    private void collapseMap() {
        mBppGoogleMapFragment.zoomToCurrentBusinessLocation();
        mMapExpanded = false;
        enableMapScrolling(false);
        if (mBppType != 1) {
            setAddressLayoutClickable(true);

            if (mDockedBarHiddenInMapExpandState) {
                AnimationUtils.startSlideDownShowAnimation(findViewById(R.id.local_review_warning));
            }
        }

        findViewById(R.id.bpp_call_map).setVisibility(View.GONE);
        findViewById(R.id.bpp_directions_map).setVisibility(View.GONE);

        final FrameLayout mapLayout = (FrameLayout) findViewById(R.id.bpp_map_container);
        int listItemHeight = ViewUtil.convertDp(64, this);
        mapLayout.getLayoutParams().height = listItemHeight;
        mapLayout.requestLayout();

        final YPScrollView scrollView = (YPScrollView) findViewById(R.id.bpp_main_page_scroll_view);
        scrollView.smoothScrollTo(0, 0);
        scrollView.setEnableScrolling(true);

        if (mBppType != 1) {
            BPPLogging.getInstance().setBppPageName("MIP_business_detail");
        }
    }

    /**
     * Grows the map container from 0 to fill the screen below the toolbar and above the address
     * panel and the bottom navigation. On a 1920-pixel screen with a 72 status bar, 168 action
     * bar, 200 address panel and 150 bottom bar, the target is 1330. Page scrolling stops at once.
     * Map panning and the floating buttons wait for the 800 ms animation to end, and
     * mMapAnimationStarted blocks back presses meanwhile.
     */
    private void expandMap() {
        mMapExpanded = true;

        //Local review and photos warning should not be shown in map expand screen
        if (mBppType != 1) {
            mDockedBarHiddenInMapExpandState = false;
            View localReviewWarning = findViewById(R.id.local_review_warning);
            if (localReviewWarning.getVisibility() == View.VISIBLE) {
                AnimationUtils.startSlideUpGoneAnimation(localReviewWarning);
                mDockedBarHiddenInMapExpandState = true;
            }
        }

        final FrameLayout mapLayout = (FrameLayout) findViewById(R.id.bpp_map_container);
        int topmargin = 0;
        if (mBppType == 1) {
            topmargin = ViewUtil.getScreenHeight() - ViewUtil.getStatusBarHeight(this) - ViewUtil.getActionBarHeight(this) - getAddressViewHeight() - getBottomNavHeight();
            logMapClick();
        } else {
            topmargin = ViewUtil.getScreenHeight() - ViewUtil.getStatusBarHeight(this) - ViewUtil.getActionBarHeight(this) - getAddressViewHeight() - getBottomNavHeight();

        }

        final YPScrollView scrollView = (YPScrollView) findViewById(R.id.bpp_main_page_scroll_view);
        scrollView.setEnableScrolling(false);

        DropDownAnim anim = new DropDownAnim(mapLayout, topmargin, true);
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMapAnimationStarted = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Enable google map scrolling
                enableMapScrolling(true);
                //end to animation chain
                mMapAnimationStarted = false;
                //set floating buttons in the map
                showFloatingButtonsOnMap();
                if (mBppType != 1) {
                    setAddressLayoutClickable(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mapLayout.startAnimation(anim);

        // Regular pages log the map click and switch the logged page name. Gas pages log their
        // click earlier, in the height calculation, and make the address panel unclickable here
        // instead of at the end of the animation.
        if (mBppType != 1) {
            BPPLogging.getInstance().logMapClick(this, mBppViewModel.getBusiness());
            BPPLogging.getInstance().setBppPageName("MIP_business_detail_map");
        } else {
            setAddressLayoutClickable(false);
        }
    }

    /**
     * Set false while the map is expanded; collapseMap sets it back to true for regular pages.
     */
    public void setAddressLayoutClickable(boolean clickable) {
        findViewById(R.id.bpp_address_layout).setClickable(clickable);
    }

    /**
     * Height animation for the map container. Each frame sets the height to targetHeight times the
     * interpolated time when going down, or times the remaining fraction when going up, so with a
     * target of 1330 the height at t = 0.5 is 665. Each frame also scrolls the page to a fixed
     * position. Only the layout params are changed here, so a requestLayout is posted 100 ms
     * later.
     */
    public class DropDownAnim extends Animation {
        private final View view;
        private final int targetHeight;
        private final boolean down;

        DropDownAnim(View view, int targetHeight, boolean down) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.down = down;
            // The bottom of the call, directions and website row is read once, when the animation
            // is built, so the scroll target stays fixed while the map grows.
            mScrollView = (YPScrollView) findViewById(R.id.bpp_main_page_scroll_view);
            mScrollViewScrollPos = findViewById(R.id.bpp_call_directions_website_container).getBottom();
        }

        private YPScrollView mScrollView;
        private int mScrollViewScrollPos;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;

            if (down) {
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }

            mScrollView.smoothScrollTo(0, mScrollViewScrollPos);
            view.getLayoutParams().height = newHeight;

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    view.requestLayout();
                }
            }, 100);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


    /**
     * Returns 0 until the address panel has been laid out.
     */
    public int getAddressViewHeight() {
        return findViewById(R.id.bpp_address_layout).getHeight();
    }

    private void enableMapScrolling(boolean enable) {
        mBppGoogleMapFragment.enableMapScrolling(enable);
    }

    /**
     * Shows distance and driving time only when directions data exists and the distance is under
     * 300. The distance gets one decimal, and the driving time is divided by 60 as whole minutes,
     * so 2.34 and 725 give "2.3 mi away - 12 min".
     */
    private void setupDirectionsContent() {
        DirectionsData directionsData = mBppViewModel.getDirectionsData();
        if (directionsData != null && directionsData.distance < 300) {
            TextView distance = (TextView) findViewById(R.id.bpp_address_distance_time);
            distance.setText(String.format("%.1f mi away - %d min", directionsData.distance,
                    directionsData.drivingTime / 60));
            distance.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request 4 returns from the sign-in needed for notes. If it succeeded and a user is now
     * present, the notes screen opens for the business under request 5, editing its first note
     * when one exists. Request 5 returns from that screen: hasNote becomes true only on RESULT_OK,
     * and the details fragment refreshes its notes. Every other code goes to FacebookHelper's
     * callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK && Data.appSession().getUser() != null) {
                    // come back from note login, go right to notes
                    Business business = mBppViewModel.getBusiness();

                    NotesIntent intent = new NotesIntent(this);
                    intent.setBusiness(business);
                    intent.setHasExisting(business.hasNote);

                    BusinessNote[] notes = business.notes;
                    if (notes != null && notes.length > 0) {
                        intent.setEditing(notes[0]);
                    }

                    startActivityForResult(intent, 5);
                }
                break;
            case 5:
                // come back from note activity
                if (resultCode == RESULT_OK)
                    mBppViewModel.getBusiness().hasNote = true;
                else
                    mBppViewModel.getBusiness().hasNote = false;
                mBppDetailsFragment.refreshNotes();
                break;
            default:
                FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gas-page analytics for the call button. One bundle goes through admsClick and a second,
     * holding only the link type, through ypcstClick. logDirectionsButtonClick and logMapClick
     * below send the same two bundles with their own codes.
     */
    private void logCallButtonClick() {
        Bundle data = new Bundle();
        data.putString("prop6", "528");
        data.putString("eVar6", "528");
        data.putString("prop8", "MIP_gas_detail");
        data.putString("eVar8", "MIP_gas_detail");
        data.putString("events", "event20");
        com.pelnonix.android.ypmobile.log.Log.admsClick(this,
                data);

        data = new Bundle();
        data.putString("linkType", "528");
        com.pelnonix.android.ypmobile.log.Log.ypcstClick(this,
                data);
    }

    private void logDirectionsButtonClick() {
        Bundle data = new Bundle();
        data.putString("prop6", "529");
        data.putString("eVar6", "529");
        data.putString("prop8", "MIP_gas_detail");
        data.putString("eVar8", "MIP_gas_detail");
        data.putString("events", "event13");
        com.pelnonix.android.ypmobile.log.Log.admsClick(this,
                data);

        data = new Bundle();
        data.putString("linkType", "529");
        com.pelnonix.android.ypmobile.log.Log.ypcstClick(this,
                data);
    }

    private void logMapClick() {
        Bundle data = new Bundle();
        data.putString("prop6", "530");
        data.putString("eVar6", "530");
        data.putString("prop8", "MIP_gas_detail");
        data.putString("eVar8", "MIP_gas_detail");
        data.putString("events", "event13");
        com.pelnonix.android.ypmobile.log.Log.admsClick(this,
                data);

        data = new Bundle();
        data.putString("linkType", "530");
        com.pelnonix.android.ypmobile.log.Log.ypcstClick(this,
                data);
    }

    /**
     * Switches the reviews fragment to the requested tab only when the business is rateable and
     * has tripAdvisor reviews. It then scrolls to the top of the reviews container either way.
     */
    private void scrollToReview(int reviewtabIndex) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.bpp_main_page_scroll_view);

        Business business = mBppViewModel.getBusiness();
        if (business.rateable
                && business.tripAdvisor != null
                && business.tripAdvisor.reviewCount > 0) {
            mReviewsFragment.setReviewTab(reviewtabIndex);
        }

        scrollView.smoothScrollTo(0, findViewById(R.id.reviews_fragment_container).getTop());
    }

    /**
     * Handles the rate-me dialog. The positive button starts the store intent from BuildUtil for
     * this package and records a rated action. The negative button records a refusal, and any
     * other button records a rate-later choice. The dialog is cancelled in every case.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Dialog checkdialog = (Dialog) dialog;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                checkdialog.cancel();
                startActivity(BuildUtil.getStoreIntent(BPPActivity.this, getPackageName()));
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRatedTheApp, false, false);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                checkdialog.cancel();
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRefusedToRate, false, false);
                break;
            default:
                checkdialog.cancel();
                Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionMayRateLater, false, false);
                break;
        }
    }

    /**
     * Single click handler for the page, switched on view id. After the switch, every click,
     * including ids not listed, is logged with the loaded business; nothing is logged only while
     * no business is loaded.
     */
    @Override
    public void onClick(View view) {
        FragmentManager fm;

        switch (view.getId()) {
            // The coupon arrow returns to search with the current term, or with an empty string
            // when there is none.
            case R.id.toolbar_sub_search_arrow_coupon:
                SearchIntent searchIntent = new SearchIntent(BPPActivity.this);
                searchIntent.setSearchTerm(TextUtils.isEmpty(mWhat) ? "" : mWhat);
                startActivity(searchIntent);
                break;
            // The menu arrow reopens results for the last search term that was not a restaurant
            // menu search.
            case R.id.toolbar_sub_search_arrow_menu:
                SRPIntent srpIntent = new SRPIntent(BPPActivity.this);
                srpIntent.setSearchTerm(Data.srpSession().getLastNoneMenuRestaurantSearchTerm());
                startActivity(srpIntent);
                break;
            // The search field, search icon and location icon all open a search screen with a
            // shared-element transition on the magnifying glass, the field and, on menu or coupon
            // launches, the arrow. Coupon launches go to coupon search, flagged as a location
            // search for the location icon. Otherwise a general search opens, in menu mode for
            // menu launches. It is prefilled with the field text for the location icon, or with
            // the term or business name for the field. The icon alone sets no term.
            case R.id.toolbar_search_field:
            case R.id.toolbar_search_icon:
            case R.id.toolbar_loc_icon:
                if(mFromCouponSearch) {
                    final CouponSearchIntent intent = new CouponSearchIntent(BPPActivity.this);
                    intent.isLocationSearch(view.getId() == R.id.toolbar_loc_icon);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(BPPActivity.this,
                            new Pair<>(findViewById(R.id.toolbar_search_icon), "magnifyingGlass"),
                            new Pair<>(findViewById(R.id.toolbar_search_field), "searchWhat"),
                            new Pair<>(findViewById(R.id.toolbar_sub_search_arrow_coupon), "searchTag"));
                    startActivity(intent, options.toBundle());

                } else {
                    final SearchIntent intent = new SearchIntent(BPPActivity.this);
                    intent.setLoggingProp7("mip_business_detail_search_term");
                    if (mFromMenuSearch) {
                        intent.setSearchTypeMenu();
                    }
                    ActivityOptionsCompat options = null;
                    if (mFromMenuSearch) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(BPPActivity.this,
                                new Pair<>(findViewById(R.id.toolbar_search_icon), "magnifyingGlass"),
                                new Pair<>(findViewById(R.id.toolbar_search_field), "searchWhat"),
                                new Pair<>(findViewById(R.id.toolbar_sub_search_arrow_menu), "searchTag"));
                    } else {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(BPPActivity.this,
                                new Pair<>(findViewById(R.id.toolbar_search_icon), "magnifyingGlass"),
                                new Pair<>(findViewById(R.id.toolbar_search_field), "searchWhat"));
                    }
                    if (view.getId() == R.id.toolbar_loc_icon) {
                        intent.setSearchTerm(lSearchTextView.getText().toString());
                        intent.setBPPLocationSearch();
                    } else if (view.getId() == R.id.toolbar_search_field) {
                        if (mWhat != null) {
                            intent.setSearchTerm(mWhat);
                        } else if (mBusiness != null) {
                            intent.setSearchTerm(mBusiness.name);
                        }
                    }
                    startActivity(intent, options.toBundle());
                }
                break;
            case R.id.bpp_business_card_gallery_count:
                BPPUtil.launchPhotoGalleryActivity(this, 8);
                break;
            // For a gas station, the business comes from the biz extra. Without a phone, only the
            // general click log at the end runs. With a phone, the call intent from AppUtil
            // starts, and the distance sent to analytics prefers the directions data over the
            // business's stored distance. Regular pages also upload call tracking through a
            // BPPBgNetworkCalls created with no listener.
            case R.id.bpp_call_button_layout:
            case R.id.bpp_call_map:
                Business business;
                if (mBppType == 1) {
                    GasStation gasStation = (GasStation) getIntent().getParcelableExtra("biz");
                    business = gasStation;
                    business.phone = gasStation.phone;
                } else {
                    business = mBppViewModel.getBusiness();
                }
                String phone = business.phone;
                if (phone != null) {
                    startActivity(AppUtil.getPhoneCallIntent(phone));
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);
                    if (mBppType != 1) {
                        new BPPBgNetworkCalls(this, null).uploadCallTracking();

                        Double distance = null;
                        if (mBppViewModel.getDirectionsData() != null) {
                            distance = mBppViewModel.getDirectionsData().distance;
                        } else {
                            distance = business.distance;
                        }
                        FirebaseAnalyticsHelper.getInstance(BPPActivity.this).eventCallBusiness(business, distance, "Click");
                    } else {
                        logCallButtonClick();

                        Double distance = null;
                        if (mBppViewModel.getDirectionsData() != null) {
                            distance = mBppViewModel.getDirectionsData().distance;
                        } else {
                            distance = business.distance;
                        }
                        FirebaseAnalyticsHelper.getInstance(BPPActivity.this).eventCallGasStation(business, distance, "Click");
                    }
                }
                break;
            // For a gas station, address1, city, state and zip are copied onto the Business
            // address fields before it is handed to DirectionsIntent. Distance for analytics
            // follows the same preference as the call button.
            case R.id.bpp_directions_button_layout:
            case R.id.bpp_directions_map:
                Business directionsBusiness;
                if (mBppType == 1) {
                    GasStation gasStation = (GasStation) getIntent().getParcelableExtra("biz");
                    directionsBusiness = gasStation;
                    directionsBusiness.address = gasStation.address1;
                    directionsBusiness.city = gasStation.city;
                    directionsBusiness.state = gasStation.state;
                    directionsBusiness.zip = gasStation.zip;
                } else {
                    directionsBusiness = mBppViewModel.getBusiness();
                }
                if (directionsBusiness != null) {
                    startActivity(new DirectionsIntent(BPPActivity.this, directionsBusiness));
                    // bpp non premium directions intent
                    if (mBppType != 1) {

                        Double distance = null;
                        if (mBppViewModel.getDirectionsData() != null) {
                            distance = mBppViewModel.getDirectionsData().distance;
                        } else {
                            distance = directionsBusiness.distance;
                        }
                        FirebaseAnalyticsHelper.getInstance(BPPActivity.this).eventGetDirections(directionsBusiness, distance);
                    } else {
                        logDirectionsButtonClick();

                        Double distance = null;
                        if (mBppViewModel.getDirectionsData() != null) {
                            distance = mBppViewModel.getDirectionsData().distance;
                        } else {
                            distance = directionsBusiness.distance;
                        }
                        FirebaseAnalyticsHelper.getInstance(BPPActivity.this).eventGetGasStationDirections(directionsBusiness, distance);
                    }
                }
                break;
            case R.id.bpp_website_button_layout:
                Business b = mBppViewModel.getBusiness();
                if (b != null) {
                    if (b.description != null && b.description.website != null) {
                        WebViewIntent intent = new WebViewIntent(this);
                        intent.setTitle(b.name);
                        intent.setUrl(b.description.website);
                        startActivity(intent);
                    }
                }
                break;
            // The suggest-an-edit row and the report-as-open link both open the same edit page.
            case R.id.bpp_suggest_an_edit:
            case R.id.bpp_report_as_open:
                bppUpdateBusinessInfo(mBppViewModel.getBusiness());
                break;
            case R.id.bpp_manage_business_profile:
                bppManageBusinessInfo();
                break;
            case R.id.bpp_claim_this_business_layout:
                WebViewIntent webViewIntent = new WebViewIntent(this);
                webViewIntent.setTitle("Claim this listing");
                webViewIntent.setUrl(getString(R.string.yp_manage_listing_url));
                startActivity(webViewIntent);
                break;
            case R.id.bpp_mybook_favorite:
                mBppDetailsFragment.onClickAddToMyBook();
                break;
            // Retry after a failed download. Regular pages show the loading state again, the error
            // box is hidden, and the details fragment is replaced by a new one built from the same
            // listing-id chain as in onCreate. commitAllowingStateLoss lets the replace go through
            // even after state has been saved.
            case R.id.bpp_error_tryagain:
                if (mBppType != 1) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    Glide.with(this).asGif().load(R.raw.book_progress).into(bookProgressView);
                }
                findViewById(R.id.bpp_error_container).setVisibility(View.GONE);
                String listingId = mBusiness != null ? mBusiness.impression.listingId : mListingId;
                if (listingId == null) {
                    listingId = mYpID;
                }
                String listingtype = mBusiness != null ? mBusiness.listingType : "";
                mBppDetailsFragment = BPPDetailsFragment.newInstance(listingId, true, mYpID != null, listingtype);
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                fragTransaction.replace(R.id.bpp_details_container, mBppDetailsFragment);
                fragTransaction.commitAllowingStateLoss();
                break;
            case R.id.create_yp_account_btn:
                startActivity(new JoinLandingIntent(this));
                break;

            case R.id.need_help_btn:
                fm = getSupportFragmentManager();
                AboutVerifyAccountDialog aboutVerifyAccountDialog = new AboutVerifyAccountDialog();
                aboutVerifyAccountDialog.show(fm, "fragment_login_info_screen");
                break;

        }

        // Log the click once the business is loaded
        if (mBppViewModel.getBusiness() != null) {
            BPPLogging.getInstance().logClick(this, view.getId(), mBppViewModel.getBusiness());
        }
    }

    /**
     * Same gating as the toolbar back button, but when the map is collapsed it defers to super
     * instead of calling onSoftBackPressed and finish.
     */
    @Override
    public void onBackPressed() {
        //don't respond if animation for map is started
        if (mMapAnimationStarted) {
            return;
        }
        if (mMapExpanded) {
            collapseMap();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A map tap expands only when the map is not already expanded, whereas showMapInExpandState
     * below expands unconditionally.
     */
    @Override
    public void onMapExpandListener() {
        //when user is in expand mode already and clicks on map again, check before expand map again
        if (!mMapExpanded) {
            expandMap();
        }
    }

    @Override
    public void showMapInExpandState() {
        expandMap();
    }

    /**
     * Runs after details loading, whether it succeeded or failed, since it checks getNetworkError.
     * onCreate also calls it directly when a rebuilt page finds a business already loaded. It
     * re-reads the business for the current tab, hides both loading indicators, and then shows
     * either the error box with its retry button or the page. The card is filled before the
     * handler message is posted, and the message is handled only after this method returns.
     */
    @Override
    public void onDetailsDownloaded() {
        findViewById(R.id.bpp_address_layout).setOnClickListener(this);
        mBusiness = BPPViewModel.getInstance(getTabId()).getBusiness();
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        progressBar.setVisibility(View.GONE);

        if (mBppType != 1) {
            loadingProgressBar.setVisibility(View.GONE);
            ImageLoadingUtil.getInstance().clearGlideImage(this, bookProgressView);
        }

        if (mBppViewModel.getNetworkError() != null) {
            findViewById(R.id.bpp_error_container).setVisibility(View.VISIBLE);
            findViewById(R.id.bpp_error_tryagain).setOnClickListener(this);
        } else {
            findViewById(R.id.bpp_main_page_scroll_view).setVisibility(View.VISIBLE);

            if (mBppType == 1) {
                setupGasBusinessCard();
                //add the google map fragment and the fragment for the Ad banner for gas station. we don't show reviews, photos, etc
                handler.sendEmptyMessage(2);
                BPPLogging.getInstance().logGasPageView(BPPActivity.this);
            } else {
                // The business name goes into the toolbar only when no search term came in;
                // otherwise the field already shows the term.
                if (mWhat == null) {
                    updateToolBarSearchText();
                }
                // update the view based on business and send the stars/ratings
                setupLocalReviewPhotoWarning();
                showHideMyBookViewOnMap(false);
                setupBusinessCardLayoutViews();
                handler.sendEmptyMessage(1);
                // A page opened by deep link also moves the app's location to the business's
                // address.
                if (mLaunchedThroughDeepLink) {
                    setAppLocation();
                }
                // reviewActionType 1 from the launch intent shows the review-submitted
                // confirmation.
                if (mReviewActionOnDeeplink == 1) {
                    reviewSubmittedConfirmationToast();
                }

                Business business = mBppViewModel.getBusiness();
                BPPLogging.getInstance().logPageView(BPPActivity.this, business);
                BPPLogging.getInstance().logFacebookEvent(BPPActivity.this, business);
                // eventBppViewed is sent here only for businesses that are not mappable.
                if (!business.mappable) {
                    FirebaseAnalyticsHelper.getInstance(this).eventBppViewed(business, business.distance);
                }
            }
        }
    }

    /**
     * Shows the photo-count label with singular or plural wording, for example "View 1 photo" or
     * "View 5 photos". It hides the label when there is no business or the count is 0 or less.
     * When the tripAdvisor row is present, the label is repositioned with end and bottom margins
     * from ViewUtil.convertDp for 16 and 41.
     */
    private void setGalleryCount() {
        int galleryCount = 0;
        Business business = mBppViewModel.getBusiness();
        TextView galleryTextView = (TextView) findViewById(R.id.bpp_business_card_gallery_count);

        if (business == null || business.media_total_count <= 0) {
            galleryTextView.setVisibility(View.GONE);
        } else {
            galleryCount = business.media_total_count;

            if (galleryCount > 1) {
                galleryTextView.setText(String.format("View %d photos", galleryCount));
            } else {
                galleryTextView.setText(String.format("View %d photo", galleryCount));
            }

            galleryTextView.setOnClickListener(this);
            galleryTextView.setVisibility(View.VISIBLE);

            if (!mBppGalleryCountInRowWithStars) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) galleryTextView.getLayoutParams();
                layoutParams.setMargins(
                        0, 0, ViewUtil.convertDp(16, this),
                        ViewUtil.convertDp(41, this)
                );
                galleryTextView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Draws the own-rating row. For a rateable business with ratings, the stars show averageRating
     * and the count reads "1 Review" or "N Reviews". With no ratings the stars are empty and the
     * text reads "Review it!" when tripAdvisor reviews exist, otherwise "Review it first!". The
     * text turns white on a claimed or cover-photo card. The bar is tagged 0 for scrollToReview.
     * Non-rateable businesses hide the row.
     */
    private void setYPReviewStars(Business business) {
        if (business.rateable) {
            if (business.ratingCount > 0) {
                View mReviewRating = findViewById(R.id.bpp_yp_rating);
                RatingBar ratingStars = (RatingBar) mReviewRating;
                ratingStars.setRating((float) business.averageRating);
                ratingStars.setSecondaryProgress(0);
                mReviewRating.setVisibility(View.VISIBLE);
                mReviewRating.setOnTouchListener(ratingBarTouchListener);
                mReviewRating.setTag(0);

                String reviewText;
                if (business.ratingCount > 1) {
                    reviewText = String.format("%d Reviews", business.ratingCount);
                } else {
                    reviewText = String.format("%d Review", business.ratingCount);
                }

                View mReviewRatingCounts = findViewById(R.id.bpp_yp_rating_count);
                if (business.claimed != null || hasCoverPhoto(business)) {
                    ((TextView) mReviewRatingCounts).setTextColor(Color.WHITE);
                }
                ((TextView) mReviewRatingCounts).setText(reviewText);
                mReviewRatingCounts.setVisibility(View.VISIBLE);
            } else {
                View mReviewRating = findViewById(R.id.bpp_yp_rating);
                RatingBar ratingStars = (RatingBar) mReviewRating;
                ratingStars.setRating(0.0f);
                ratingStars.setSecondaryProgress(0);
                mReviewRating.setVisibility(View.VISIBLE);
                mReviewRating.setOnTouchListener(ratingBarTouchListener);
                mReviewRating.setTag(0);

                View ratingCountView = findViewById(R.id.bpp_yp_rating_count);
                String counts = "Review it first!";
                if (business.rateable && business.tripAdvisor != null && business.tripAdvisor.reviewCount > 0) {
                    counts = "Review it!";
                }
                ((TextView) ratingCountView).setText(counts);
                if (business.claimed != null || hasCoverPhoto(business)) {
                    ((TextView) ratingCountView).setTextColor(Color.WHITE);
                }
                ratingCountView.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.bpp_yp_rating).setVisibility(View.GONE);
            findViewById(R.id.bpp_yp_rating_count).setVisibility(View.GONE);
        }
    }

    /**
     * Opens a new detail page for the ypid the moved notice points to, using the activity class
     * returned by BPPUtil.getBPPActivity.
     */
    private void goToMovedOffice(String ypId) {
        BPPIntent intent = new BPPIntent(this, BPPUtil.getBPPActivity());
        intent.setYPId(ypId);
        startActivity(intent);
    }

    /**
     * Fills the gas card from the biz extra. It requests distance, loads the chain logo with Glide
     * when a path exists, and sets the title, a fixed category text and the address. The call
     * button shows only for a non-empty phone, while directions always shows, so the button row's
     * weight sum is 1 or 2. It runs from onCreate and again from onDetailsDownloaded, so the
     * distance request is made each time.
     */
    private void setupGasBusinessCard() {
        GasStation gasStation = getIntent().getParcelableExtra("biz");

        mBgNetworkCalls.downloadDistanceData(gasStation.latitude, gasStation.longitude);

        if(!TextUtils.isEmpty(gasStation.chainImagePath)) {
            Glide.with(this).load(gasStation.chainImagePath).into((ImageView) findViewById(R.id.bpp_gas_station_logo));
        }
        ((TextView) findViewById(R.id.bpp_business_title)).setText(UIUtil.formatGasStationDisplayName(gasStation));
        ((TextView) findViewById(R.id.bpp_business_category)).setText("Gas Station");
        if (Data.appSession().isEnableCOVID19Message()) {
            findViewById(R.id.bpp_covid_19_message_banner).setVisibility(View.VISIBLE);
        }

        TextView businessAddress = (TextView) findViewById(R.id.bpp_business_address);
        businessAddress.setText(UIUtil.formatGasAddress(gasStation));
        businessAddress.setVisibility(View.VISIBLE);

        int buttonCount = 0;

        Button callButton = (Button) findViewById(R.id.bpp_call_button);
        if (gasStation.phone != null && !gasStation.phone.isEmpty()) {
            callButton.setText(UIUtil.formatPhoneNumber(gasStation.phone));
            findViewById(R.id.bpp_call_button_layout).setOnClickListener(this);
            buttonCount++;
        } else {
            findViewById(R.id.bpp_call_button_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.bpp_directions_button_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.bpp_directions_button_layout).setOnClickListener(this);
        buttonCount++;

        LinearLayout callDirectionsWebsiteLayout = (LinearLayout) findViewById(R.id.bpp_call_directions_website_container);
        callDirectionsWebsiteLayout.setVisibility(View.VISIBLE);
        callDirectionsWebsiteLayout.setWeightSum(buttonCount);
    }

    /**
     * True only when the first cover photo entry exists. The card background, the text colors and
     * the bookmark icon all use this test.
     */
    private boolean hasCoverPhoto(Business business) {
        return business.coverPhoto != null &&
                business.coverPhoto.mdPhotos != null &&
                business.coverPhoto.mdPhotos.length > 0 &&
                business.coverPhoto.mdPhotos[0] != null;
    }

    @Override
    public void onMapZoomToServingLocation() {
        if (mBppGoogleMapFragment != null) {
            mBppGoogleMapFragment.zoomToServingLocation();
        }
    }

    /**
     * Refreshes the bookmark icon. Its boolean result comes from updateMyBookAddedDisplay, which
     * always returns false.
     */
    @Override
    public boolean showHideMyBookViewOnMap(boolean fromBroadcast) {
        Business business = mBppViewModel.getBusiness();
        return updateMyBookAddedDisplay(business, fromBroadcast);
    }

    /**
     * Sets the session location to the business with source 1, unlike the source 0 that
     * setSearchTextField labels as the current location. fullName joins the non-null parts as city
     * + ", " + state + " " + zip, so Springfield, IL and 62701 give "Springfield, IL 62701", and a
     * missing state gives "Springfield, 62701".
     */
    private void setAppLocation() {
        Business business = mBppViewModel.getBusiness();

        StringBuilder fullName = new StringBuilder();
        if (business.city != null) {
            fullName.append(business.city);
            fullName.append(", ");
        }
        if (business.state != null) {
            fullName.append(business.state);
            fullName.append(" ");
        }
        if (business.zip != null) {
            fullName.append(business.zip);
        }

        Location location = new Location();
        location.source = 1;
        location.city = business.city;
        location.state = business.state;
        location.zip = business.zip;
        location.latitude = business.latitude;
        location.longitude = business.longitude;
        location.fullName = fullName.toString();

        Data.appSession().setLocation(location);
    }

    /**
     * Chooses the docked warning under the card. A signed-out user with a locally saved review for
     * this listing gets the sign-up prompt. A signed-in unverified user gets type 1 for a review
     * plus unverified photos, type 2 for a review only and type 3 for photos only. Everyone else
     * sees no warning. The business is taken from mBusiness first and must have an impression; a
     * null listing id falls back to the ypid.
     */
    private void setupLocalReviewPhotoWarning() {
        Business business = mBusiness != null ? mBusiness : mBppViewModel.getBusiness();
        LinearLayout localReviewWarning = (LinearLayout) findViewById(R.id.local_review_warning);
        Button createYPAccountButton = (Button) findViewById(R.id.create_yp_account_btn);
        Button needhelpButton = (Button) findViewById(R.id.need_help_btn);
        TextView warningMessage = (TextView) findViewById(R.id.warning_message);
        String idToCheck = business.impression.listingId;
        if (idToCheck == null) {
            idToCheck = mYpID;
        }
        User user = Data.appSession().getUser();

        if (user == null && LocalStorageUtil.getInstance().mSavedReviewMap.containsKey(idToCheck)) {
            localReviewWarning.setVisibility(View.VISIBLE);
            warningMessage.setText(getResources().getString(R.string.local_review_warning_user_not_signed_in));
            createYPAccountButton.setVisibility(View.VISIBLE);
            createYPAccountButton.setOnClickListener(this);
            needhelpButton.setVisibility(View.GONE);
        } else if (user != null && !user.profile.verified) {
            if (business.isReviewedByCurrentUser && LocalStorageUtil.getInstance().hasUnverifiedUserPhotoForThisBusiness(idToCheck)) {
                setWarningText(1, localReviewWarning, createYPAccountButton, needhelpButton, warningMessage);
            } else if (business.isReviewedByCurrentUser) {
                setWarningText(2, localReviewWarning, createYPAccountButton, needhelpButton, warningMessage);
            } else if (LocalStorageUtil.getInstance().hasUnverifiedUserPhotoForThisBusiness(idToCheck)) {
                setWarningText(3, localReviewWarning, createYPAccountButton, needhelpButton, warningMessage);
            } else {
                localReviewWarning.setVisibility(View.GONE);
            }
        } else {
            localReviewWarning.setVisibility(View.GONE);
        }

        //if we created a warning box and we're in expanded map mode, remove the box (we'll put it back when the map hides)
        if (localReviewWarning.getVisibility() == View.VISIBLE && mMapExpanded) {
            mDockedBarHiddenInMapExpandState = true;
            localReviewWarning.setVisibility(View.GONE);
        }


    }

    /**
     * Formats the chosen template with the user's email and bolds the email. The bold span starts
     * two characters before the end of the unformatted template, which is where %s sits when it
     * ends the template, and runs to the end of the result. A 10-character template with an
     * 11-character email gives a 19-character text bolded from 8 to 19. The template must end with
     * its %s for the span to cover exactly the email.
     */
    private void setWarningText(int type, LinearLayout localReviewWarning, Button createYPAccountButton, Button needhelpButton, TextView warningMessage) {
        User user = Data.appSession().getUser();
        String warningFormatted = null;
        String warningUnFormatted = null;

        if (type == 1) {
            warningUnFormatted = getResources().getString(R.string.unverified_user_photo_local_review_warning);
            warningFormatted = String.format(getResources().getString(R.string.unverified_user_photo_local_review_warning), user.profile.email);
        } else if (type == 2) {
            warningUnFormatted = getResources().getString(R.string.local_review_warning_user_not_verified);
            warningFormatted = String.format(getResources().getString(R.string.local_review_warning_user_not_verified), user.profile.email);
        } else if (type == 3) {
            warningUnFormatted = getResources().getString(R.string.unverified_user_photo_warning);
            warningFormatted = String.format(getResources().getString(R.string.unverified_user_photo_warning), user.profile.email);
        }

        // bold the inserted e-mail address
        SpannableStringBuilder spanBold = new SpannableStringBuilder(warningFormatted);
        spanBold.setSpan(
                new StyleSpan(android.graphics.Typeface.BOLD),
                (warningUnFormatted != null ? warningUnFormatted.length() : 0) - 2,
                warningFormatted != null ? warningFormatted.length() : 0,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningMessage.setText(spanBold);
        localReviewWarning.setVisibility(View.VISIBLE);
        createYPAccountButton.setVisibility(View.GONE);
        needhelpButton.setVisibility(View.VISIBLE);

        needhelpButton.setOnClickListener(this);
    }

    /**
     * Shows the first highlighted review when the business is rateable and that entry is non-null;
     * the array must not be empty. It sets the stars, an optional title and a body clamped to five
     * lines with a "more" link. A badge linking to a web page appears when promoId is non-zero.
     * The author name links to the viewer's own profile or to the author's public one. The date
     * shown is updatedAt, else createdAt, as MM/dd/yyyy.
     */
    private void handleFeatureReviewDisplay() {
        LinearLayout featuredReview = (LinearLayout) findViewById(R.id.bpp_featured_review_layout);
        if (mBppViewModel.getBusiness() != null && mBppViewModel.getBusiness().highlightedReviews != null && mBppViewModel.getBusiness().highlightedReviews[0] != null && mBppViewModel.getBusiness().rateable) {
            final Review[] reviews = mBppViewModel.getBusiness().highlightedReviews;
            Review review = reviews[0];
            featuredReview.setVisibility(View.VISIBLE);

            final View mReviewRating = findViewById(R.id.bpp_featured_review_rating);
            RatingBar ratingStars = (RatingBar) mReviewRating;
            ratingStars.setRating((float) review.rating);
            ratingStars.setSecondaryProgress(0);

            TextView subjectTextView = (TextView) findViewById(R.id.bpp_featured_review_title);
            if (reviews[0].subject != null) {
                subjectTextView.setText(review.subject);
            } else {
                subjectTextView.setVisibility(View.GONE);
            }

            TextView bodyTextView = (TextView) findViewById(R.id.bpp_featured_review_body);
            bodyTextView.setText(review.body);
            makeTextViewResizable(bodyTextView, 5, "more");

            ImageView trustedIcon = findViewById(R.id.review_trusted_icon);
            if (review.promoId != 0) {
                trustedIcon.setVisibility(View.VISIBLE);
                trustedIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewIntent intent = new WebViewIntent(getApplicationContext());
                        intent.setUrl(Data.debugSettings().ypWebUrl().get().concat(getResources().getString(R.string.trusted_icon_click_url)));
                        intent.setTitle(getResources().getString(R.string.yp_for_schools_webview_title));
                        startActivity(intent);
                    }
                });
            } else {
                trustedIcon.setVisibility(View.GONE);
            }

            TextView nameTextView = (TextView) findViewById(R.id.bpp_featured_reviewed_by_user);
            if (review.authorName != null) {
                String name = String.format("%s ", review.authorName);
                nameTextView.setText(name);
                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //public profile
                        ProfileIntent profileIntent = new ProfileIntent(getApplicationContext());
                        User user = Data.appSession().getUser();
                        if (user != null && user.isSignedInToYP() && user.profile != null && user.profile.userId.equals(review.authorUserId)) {
                            profileIntent.setProfilePrivate();
                        } else {
                            profileIntent.setProfilePublic(review.userProfile);
                        }
                        startActivity(profileIntent);
                    }
                });
            }

            TextView dateTextView = (TextView) findViewById(R.id.bpp_featured_reviewed_by_date);
            String displayDate = null;
            if ((review.updatedAt != null) || (review.createdAt != null)) {
                if (review.updatedAt != null) {
                    displayDate = String.format("%s", UIUtil.formatDate(review.updatedAt, "MM/dd/yyyy"));
                } else {
                    displayDate = String.format("%s", UIUtil.formatDate(review.createdAt, "MM/dd/yyyy"));
                }
                if (displayDate != null) {
                    dateTextView.setText(displayDate);
                }
            }

            final RelativeLayout userInfoRow = (RelativeLayout) findViewById(R.id.featured_review_user_info_row);
            // After the first layout, the listener removes itself and checks whether the name and
            // date fit on one line. Take ratingsMarginStart 87, stars 300, no badge, name 600,
            // date 250, dateMarginEnd 150 and convertDp(10) as 30 on a 1080 screen. The right side
            // is 1387, so the row is too wide. proxyTextsize is 987 + 150 - 30 = 1107, which
            // exceeds 1080 by 27, so the name is end-aligned and narrowed to 573 and the date
            // moves down with new margins.
            userInfoRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    userInfoRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int screenWidth = ViewUtil.getScreenWidth();
                    int textViewMargin = 20;
                    int ratingsMarginStart = ViewUtil.convertDp(29, getApplicationContext());
                    int screenPadding = 0;
                    int ratingsWidth = mReviewRating.getWidth();
                    int trustedMarginEnd = 0;
                    int trustedIconWidth = 0;
                    if (trustedIcon.getVisibility() == View.VISIBLE) {
                        trustedIconWidth = trustedIcon.getWidth();
                        trustedMarginEnd = 10;
                        //proxy value for the margin between
                    }
                    int nameWidth = nameTextView.getWidth();
                    int dateWidth = dateTextView.getWidth();
                    // textViewMargin, the 30 and trustedMarginEnd are all passed through
                    // convertDp, so the date margin grows by 10 more units when the badge shows.
                    int dateMarginEnd = ViewUtil.convertDp(textViewMargin + 30 + trustedMarginEnd, getApplicationContext());

                    int leftSideWidth = ratingsMarginStart + ratingsWidth + trustedIconWidth + screenPadding + nameWidth;
                    int rightSideWidth = leftSideWidth + dateWidth + dateMarginEnd;
                    if (rightSideWidth >= screenWidth) {
                        int proxyTextsize = leftSideWidth + dateMarginEnd - ViewUtil.convertDp(10, getApplicationContext());
                        int overlap = 0;
                        if (proxyTextsize > screenWidth) {
                            proxyTextsize = proxyTextsize - screenWidth;
                            overlap = proxyTextsize;
                        }
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameTextView.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        int newWidth = nameWidth - overlap;
                        params.width = newWidth;
                        nameTextView.setLayoutParams(params);

                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) dateTextView.getLayoutParams();
                        params2.setMargins(0, ViewUtil.convertDp(20, getApplicationContext()),ViewUtil.convertDp(16, getApplicationContext()), 0);
                        dateTextView.setLayoutParams(params2);
                    }
                }
            });
        } else {
            featuredReview.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the regular business card. It runs once from onCreate, where only the intent business
     * may exist and it returns at once when neither business exists, and again from
     * onDetailsDownloaded with the downloaded business. It handles the distance request, preferred
     * badge, claimed styling and cover photo, closed status, title and categories, the current
     * user's pending review, both rating rows, the photo count, the address, and the call,
     * directions and website buttons.
     */
    private void setupBusinessCardLayoutViews() {
        Business business = mBusiness != null ? mBusiness : mBppViewModel.getBusiness();
        if (business == null) {
            return;
        }

        // download distance data for mappable businesses
        if (business.mappable) {
            mBgNetworkCalls.downloadDistanceData(business.latitude, business.longitude);
        }

        RelativeLayout businessCardLayout = (RelativeLayout) findViewById(R.id.bpp_business_card_layout);

        // preferred badge
        if(business.isPreferred){
            // The preferred badge makes the card taller, using the height convertDp gives for 144.
            findViewById(R.id.business_preferred_badge).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams businessCardLayoutParams = (LinearLayout.LayoutParams) businessCardLayout.getLayoutParams();
            businessCardLayoutParams.height = ViewUtil.convertDp(144, this);
            businessCardLayout.setLayoutParams(businessCardLayoutParams);
        } else {
            findViewById(R.id.business_preferred_badge).setVisibility(View.GONE);
        }

        // my book that the user has favorite'd.
        ImageView imageView = (ImageView) findViewById(R.id.bpp_mybook_favorite);
        // The bookmark icon turns white on claimed or cover-photo cards and yellow when the
        // business is already saved; updateMyBookAddedDisplay applies the same rules on later
        // changes.
        imageView.setOnClickListener(this);

        // claimed?
        if (business.claimed != null) {
            businessCardLayout.setBackgroundResource(R.drawable.bg_bpp_business_card_claimed);
            imageView.setImageResource(R.drawable.ic_bpp_mybook_white);
        } else {
            businessCardLayout.setBackgroundColor(Color.WHITE);
        }

        // Does this business have a cover photo?
        if (hasCoverPhoto(business)) {
            // LoadCoverPhoto fetches the cover image off the main thread and makes it the card
            // background when it arrives. The URL asks for the screen width and a height derived
            // from the card's current height, which is 0 before layout.
            String urlBuilder = PhotoUtil.createCDNCoverImageUrl(ViewUtil.getScreenWidth(), ViewUtil.convertDp(businessCardLayout.getHeight(), this), business.coverPhoto.mdPhotos[0].imagePath, 1200);
            (new LoadCoverPhoto(urlBuilder, "coverPhoto")).execute();

            imageView.setImageResource(R.drawable.ic_bpp_mybook_white);
        }

        // Counts the visible action buttons for the row's weight sum. It starts at 1 and drops to
        // 0 when there is no phone, then adds one each for directions and website. A business with
        // a phone and a website but no map gives 2; with none of the three, the row is hidden.
        int buttonCount = 1;
        int closed = business.closed;
        // 1, 4, 6 and 8 show the closed text with a report-as-open link, and 7 shows the same text
        // without the link. 2 and 3 show their own texts without the link. 12 shows the
        // coming-soon view, and 13 shows the moved view, whose link opens features.movedTo. Other
        // values change nothing here.
        switch (closed) {
            // open
            case 0:
                break;

            // closed
            case 1:
                ((TextView) findViewById(R.id.bpp_business_closed_text)).setText("This business has CLOSED.");
                findViewById(R.id.bpp_report_as_open).setVisibility(View.VISIBLE);
                findViewById(R.id.bpp_report_as_open).setOnClickListener(this);
                break;

            // temp closed
            case 2:
                ((TextView) findViewById(R.id.bpp_business_closed_text)).setText("This business is temporarily CLOSED.");
                findViewById(R.id.bpp_report_as_open).setVisibility(View.GONE);
                break;

            // closed for remodeling
            case 3:
                ((TextView) findViewById(R.id.bpp_business_closed_text)).setText("This business is closed for remodeling");
                findViewById(R.id.bpp_report_as_open).setVisibility(View.GONE);
                break;

            case 6:
            case 4:
                ((TextView) findViewById(R.id.bpp_business_closed_text)).setText("This business has CLOSED.");
                findViewById(R.id.bpp_report_as_open).setVisibility(View.VISIBLE);
                findViewById(R.id.bpp_report_as_open).setOnClickListener(this);
                break;

            case 7:
                ((TextView) findViewById(R.id.bpp_business_closed_text)).setText("This business has CLOSED.");
                findViewById(R.id.bpp_report_as_open).setVisibility(View.GONE);
                break;

            case 8:
                ((TextView) findViewById(R.id.bpp_business_closed_text)).setText("This business has CLOSED.");
                findViewById(R.id.bpp_report_as_open).setVisibility(View.VISIBLE);
                findViewById(R.id.bpp_report_as_open).setOnClickListener(this);
                break;

            // coming soon
            case 12:
                findViewById(R.id.bpp_business_coming_soon).setVisibility(View.VISIBLE);
                break;

            // moved
            case 13:
                findViewById(R.id.bpp_business_moved).setVisibility(View.VISIBLE);
                findViewById(R.id.bpp_report_as_moved).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMovedOffice(business.features.movedTo);
                    }
                });
                break;

            default:
                break;
        }

        // Any non-zero status except 12 and 13 shows the closed banner; those two hide it because
        // they have views of their own.
        if (closed != 0) {
            if (business.closed != 12 && business.closed != 13) {
                findViewById(R.id.bpp_business_closed).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.bpp_business_closed).setVisibility(View.GONE);
            }
        }


        // already in my book, then set the icon to be filled.
        if (business.inMyBook) {
            imageView.setImageResource(R.drawable.ic_bpp_business_card_bookmark_yellow_on);
        }

        TextView textView = (TextView) findViewById(R.id.bpp_business_title);
        textView.setText(business.name);
        if (business.claimed != null || hasCoverPhoto(business)) {
            textView.setTextColor(Color.WHITE);
        }

        textView = (TextView) findViewById(R.id.bpp_business_category);
        if(business.displayCategories != null) {
            StringBuilder categories = new StringBuilder();
            if (business.displayCategories.length > 0 && business.displayCategories[0] != null) {
                categories.append(business.displayCategories[0]);
            }
            if (business.displayCategories.length > 1 && business.displayCategories[1] != null) {
                categories.append(", ").append(business.displayCategories[1]);
            }
            textView.setText(categories.toString());
            textView.setVisibility(View.VISIBLE);
            if (business.claimed != null || hasCoverPhoto(business)) {
                textView.setTextColor(Color.WHITE);
            }
        } else {
            textView.setVisibility(View.GONE);
        }

        //User previously reviewed
        User user = Data.appSession().getUser();
        // For a signed-in unverified user, a review held in currentReview is placed at the top of
        // the review list and counted, and the average rating is recomputed, all before the stars
        // are drawn.
        if (user != null && user.profile != null && !user.profile.verified) {
            Review reviewByCurrentUser = business.currentReview;
            if (reviewByCurrentUser != null) {
                BPPUtil.insertCurrentUserReviewOnTop(business.reviews, reviewByCurrentUser, this);
                business.ratingCount++;
                BPPUtil.updateAverageRating(this);
            }
        }
        setYPReviewStars(business);

        // The second rating row appears only for rateable businesses with tripAdvisor reviews and
        // is tagged 1 for scrollToReview. Whether it shows decides mBppGalleryCountInRowWithStars
        // before setGalleryCount reads it.
        if (business.rateable
                && business.tripAdvisor != null
                && business.tripAdvisor.reviewCount > 0) {
            findViewById(R.id.ta_owl).setVisibility(View.VISIBLE);
            View mReviewRating = findViewById(R.id.bpp_trip_rating);
            RatingBar ratingStars = (RatingBar) mReviewRating;
            ratingStars.setRating((float) business.tripAdvisor.rating);
            ratingStars.setSecondaryProgress(0);
            mReviewRating.setVisibility(View.VISIBLE);

            mReviewRating.setOnTouchListener(ratingBarTouchListener);
            mReviewRating.setTag(1);

            String reviewText;
            if (business.tripAdvisor.reviewCount > 1) {
                reviewText = String.format("%d Reviews", business.tripAdvisor.reviewCount);
            } else {
                reviewText = String.format("%d Review", business.tripAdvisor.reviewCount);
            }

            View mReviewRatingCounts = findViewById(R.id.trip_rating_count);
            if (business.claimed != null || hasCoverPhoto(business)) {
                ((TextView) mReviewRatingCounts).setTextColor(Color.WHITE);
            }
            ((TextView) mReviewRatingCounts).setText(reviewText);
            mReviewRatingCounts.setVisibility(View.VISIBLE);
            mBppGalleryCountInRowWithStars = false;
        } else {
            mBppGalleryCountInRowWithStars = true;
            findViewById(R.id.ta_owl).setVisibility(View.GONE);
            findViewById(R.id.bpp_trip_rating).setVisibility(View.GONE);
            findViewById(R.id.trip_rating_count).setVisibility(View.GONE);
        }

        if (business.photosDisplayAllowed) {
            setGalleryCount();
        } else {
            findViewById(R.id.bpp_business_card_gallery_count).setVisibility(View.GONE);
        }

        if (Data.appSession().isEnableCOVID19Message()) {
            findViewById(R.id.bpp_covid_19_message_banner).setVisibility(View.VISIBLE);
        }

        // The address view is made visible only when the formatted address is non-empty; this
        // method never hides it.
        TextView businessAddress = (TextView) findViewById(R.id.bpp_business_address);
        businessAddress.setText(UIUtil.formatBusinessAddress(business, true));
        if ( !businessAddress.getText().toString().isEmpty() ) {
            businessAddress.setVisibility(View.VISIBLE);
        }

        Button callButton = (Button) findViewById(R.id.bpp_call_button);
        if (business.phone != null && !business.phone.isEmpty()) {
            callButton.setText(UIUtil.formatPhoneNumber(business.phone));
            findViewById(R.id.bpp_call_button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bpp_call_button_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.bpp_call_button_layout).setVisibility(View.GONE);
            buttonCount--;
        }

        if (business.mappable) {
            findViewById(R.id.bpp_directions_button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bpp_directions_button_layout).setOnClickListener(this);
            buttonCount++;
        } else {
            findViewById(R.id.bpp_directions_button_layout).setVisibility(View.GONE);
        }

        if (business.description != null && business.description.website != null) {
            findViewById(R.id.bpp_website_button_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bpp_website_button_layout).setOnClickListener(this);
            buttonCount++;
        } else {
            findViewById(R.id.bpp_website_button_layout).setVisibility(View.GONE);
        }

        LinearLayout callDirectionsWebsiteLayout = (LinearLayout) findViewById(R.id.bpp_call_directions_website_container);
        if (buttonCount == 0) {
            callDirectionsWebsiteLayout.setVisibility(View.GONE);
        } else {
            callDirectionsWebsiteLayout.setVisibility(View.VISIBLE);
            callDirectionsWebsiteLayout.setWeightSum(buttonCount);
        }
    }

    /**
     * Clamps a TextView to maxLine lines after its next layout, ending it with "... " plus
     * expandText made clickable. The cut point is the end of line maxLine − 1, minus expandText's
     * length, plus 4, so with "more" the first five lines stay whole. If the fifth line ends at
     * 320, the text becomes those 320 characters plus "... more", 328 in all, and characters 324
     * to 328 are colored and clickable. The span is always four characters long. Text with fewer
     * lines is left as it is.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine,
        final String expandText) {
        final BPPActivity context = this;

            tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    String text = "";

                    // A maxLine of 0 or less cuts after the first line and adds no colored or
                    // clickable span.
                    if (maxLine <= 0) {
                        int textLineIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0,
                            textLineIndex - expandText.length() + 4)
                            + "... " + expandText;
                        tv.setText(text);
                    } else if (tv.getLineCount() >= maxLine) {
                        int textLineIndex = tv.getLayout()
                            .getLineEnd(maxLine - 1);
                        text = tv.getText().subSequence(0,
                            textLineIndex - expandText.length() + 4)
                            + "... " + expandText;
                        SpannableStringBuilder spanStringBuilder = new SpannableStringBuilder(
                        text);
                        spanStringBuilder.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.highlighted_blue_color)),
                            text.length() - 4, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanStringBuilder.setSpan(new BPPClickableSpan(tv.getText().toString(), context), text.length() - 4,
                            text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(spanStringBuilder);
                    }
                }
            });
    }

    /**
     * The "more" link restores the full body, shows the show-less control and logs the tap. Show
     * less sets the full body again and calls makeTextViewResizable, which clamps it after the
     * next layout. It then scrolls back to the position saved when "more" was tapped.
     */
    class BPPClickableSpan extends ClickableSpan {
        private String mFullBody;
        private Context mContext;

        BPPClickableSpan(String fullBody, Context context) {
            mContext = context;
            mFullBody = fullBody;
        }

        @Override
        public void onClick(View view) {
            final YPScrollView scrollView = (YPScrollView) findViewById(R.id.bpp_main_page_scroll_view);
            final int scrollPosition = scrollView.getScrollY();


            final TextView bodyTextView = (TextView)findViewById(R.id.bpp_featured_review_body);
            bodyTextView.setText(mFullBody);

            final TextView showLess = (TextView) findViewById(R.id.bpp_featured_review_body_show_less);
            showLess.setVisibility(View.VISIBLE);
            showLess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLess.setVisibility(View.GONE);
                    bodyTextView.setText(mFullBody);
                    makeTextViewResizable((bodyTextView), 5, "more");
                    // scroll to last position
                    scrollView.smoothScrollTo(0, scrollPosition);
                }
            });

            BPPLogging.getInstance().logFeaturedReviewMoreClick(mContext, mBppViewModel.getBusiness());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // No underline, so the link is marked only by the color span.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Requests one search ad for the business heading text and places it in the ad window. Without
     * a business or heading text, the window is hidden and nothing is requested. Load callbacks go
     * through runOnUiThread before touching views: a loaded ad replaces any earlier content and
     * shows the window, and a failure hides it.
     */
    private void displayAdSenseAd(Business business) {
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adsense_view_window);

        // If we don't know what to search for, then do not display any advertising.
        if (business == null || TextUtils.isEmpty(business.headingText)) {
            linearLayout.setVisibility(View.GONE);
            return;
        }

        SearchAdOptions.Builder optionsBuilder = new SearchAdOptions.Builder();
        optionsBuilder.setAdType(0);
        optionsBuilder.setPrefetch(false);
        optionsBuilder.setNumAdsRequested(1);
        // personalized ads follow the user's CCPA sharing setting
        optionsBuilder.setPersonalizedAds(Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get());
        mSearchAdController = new SearchAdController(this, getString(R.string.google_adsense_bpp_client_id), getString(R.string.google_adsense_bpp_style_id), optionsBuilder.build(), new AdListener() {
            @Override
            public void onAdLoaded() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.removeAllViews();
                        View adView = mSearchAdController.createAdView();
                        mSearchAdController.populateAdView(adView, "AdSense");
                        linearLayout.addView(adView);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorType) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
            }
        });

        // The ad query is the business's heading text.
        SearchAdRequest.Builder builder = new SearchAdRequest.Builder();
        builder.setQuery(business.headingText);
        SearchAdRequest request = builder.build();
        mSearchAdController.loadAds(request);
    }

    // suggest-an-edit web view
    private void bppUpdateBusinessInfo(Business business) {
        // Needs a business with an impression; otherwise nothing happens. The start and finish
        // URLs are built from string templates with the host from debug settings, and the start
        // URL also carries the ypid. The completed-edit user action is recorded as soon as the
        // page is launched.
        WebViewIntent intent;
        if (business != null && business.impression != null) {
            intent = new WebViewIntent(getApplicationContext());
            intent.setTitle(getString(R.string.suggest_an_edit));
            String url = String.format(getString(R.string.update_business_url), Data.debugSettings().updateBusinessHost().get(), business.impression.ypId);

            intent.setUrlInternal(true);
            intent.setUrl(url);

            String finishUrl = String.format(getString(R.string.update_business_complete_url), Data.debugSettings().updateBusinessHost().get());
            intent.setFinishUrl(finishUrl);
            startActivity(intent);

            Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCompletedITL, true, false);
        }
    }

    /**
     * Opens the manage-listing page in the in-app web view, marked as an internal URL.
     */
    private void bppManageBusinessInfo() {
        WebViewIntent intent = new WebViewIntent(getApplicationContext());
        intent.setTitle("Manage your profile");
        intent.setUrlInternal(true);
        intent.setUrl(getString(R.string.yp_manage_listing_url));
        startActivity(intent);
    }

    /**
     * Bookmark icon priority: yellow when saved, white on a claimed or cover-photo card, black
     * otherwise. It returns false on every path.
     */
    private boolean updateMyBookAddedDisplay(Business business, final boolean fromBroadcast) {
        if (business.inMyBook) {
            ImageView imageView = (ImageView) findViewById(R.id.bpp_mybook_favorite);
            imageView.setImageResource(R.drawable.ic_bpp_business_card_bookmark_yellow_on);
        } else if (business.claimed != null || hasCoverPhoto(business)) {
            ((ImageView) findViewById(R.id.bpp_mybook_favorite)).setImageResource(R.drawable.ic_bpp_mybook_white);
        } else {
            ((ImageView) findViewById(R.id.bpp_mybook_favorite)).setImageResource(R.drawable.ic_bpp_mybook_black);
        }

        return false;
    }

    /**
     * Reviews listener callback. Unless a photo broadcast set mGalleryUpdateReceived, it redraws
     * the own-rating stars and, when the map is collapsed and the update was not from a broadcast,
     * scrolls to the reviews. If a coupons fragment exists, it then reveals the coupon container,
     * which the handler does not make visible for rateable businesses. It also performs the
     * pending coupon anchor once, with the same 300 ms delay.
     */
    @Override
    public void onReviewsUpdated(boolean fromBroadcast) {
        if (!mGalleryUpdateReceived) {
            // scroll to reviews location ONLY if we are not in map expanded mode
            if (!mMapExpanded && !fromBroadcast) {
                final ScrollView scrollView = findViewById(R.id.bpp_main_page_scroll_view);
                scrollView.smoothScrollTo(0, findViewById(R.id.reviews_fragment_container).getTop());
            }
            setYPReviewStars(mBppViewModel.getBusiness());
        }

        Fragment frag = getSupportFragmentManager().findFragmentByTag("BPP_COUPONS_TAG");
        if (frag != null && mBppViewModel.getBusiness() != null) {
            final int couponsId = getCouponsId(mBppViewModel.getBusiness());
            findViewById(couponsId).setVisibility(View.VISIBLE);
            if (mAnchorToCoupon) {
                mAnchorToCoupon = false;
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ScrollView scrollView = findViewById(R.id.bpp_main_page_scroll_view);
                        scrollView.smoothScrollTo(0, findViewById(couponsId).getTop());
                    }
                }, 300);
            }
        }
    }

    /**
     * Refreshes the photo count and, when the gallery shrank, the warning bar, since the warning
     * depends on whether unverified photos remain.
     */
    @Override
    public void onGalleryUpdated(boolean datasetReduced) {
        if (mBppViewModel.getBusiness() != null && mBppViewModel.getBusiness().photosDisplayAllowed) {
            setGalleryCount();
        } else {
            findViewById(R.id.bpp_business_card_gallery_count).setVisibility(View.GONE);
        }

        if (datasetReduced) {
            setupLocalReviewPhotoWarning();
        }
    }

    /**
     * Reacts only to the USER key. When a user is now present and the business has a
     * currentReview, the business is marked as reviewed by the current user; when no user is
     * present, it is unmarked in the same case. The reviews fragment is then refreshed with the
     * follow_unfollow action.
     */
    @Override
    public void onSessionChanged(Session session, String key) {
        if (AppSession.USER.equals(key)) {
            boolean connected = Data.appSession().getUser() != null;
            if (connected) {
                if (mBppViewModel.getBusiness() != null && mBppViewModel != null) {
                    if (mBppViewModel.getBusiness().currentReview != null) {
                        mBppViewModel.setBusinessReviewedByCurrentUser(true);
                    }
                }
            } else {
                if (mBppViewModel.getBusiness() != null) {
                    if ((mBppViewModel != null)) {
                        if (mBppViewModel.getBusiness().currentReview != null) {
                            mBppViewModel.setBusinessReviewedByCurrentUser(false);
                        }
                    }
                }
            }

            onReviewsChanged("follow_unfollow");
        }
    }

    /**
     * Sets the result returned to the caller, with the broadcast intent as data: RESULT_OK after
     * an edit and 3 after a deletion. Other actions leave the result unchanged.
     */
    private void setBppResultData(Intent intentFromBroadcast, String action) {
        if ("com.pelnonix.android.REVIEW_EDITED".equals(action)) {
            setResult(RESULT_OK, intentFromBroadcast);
        } else if ("com.pelnonix.android.REVIEW_DELETED".equals(action)) {
            setResult(3, intentFromBroadcast);
        }
    }

    /**
     * Common path for review changes. Written, deleted and edited actions re-evaluate the warning
     * bar, and a written review also shows the confirmation dialog. The action is always forwarded
     * to the reviews fragment when it exists.
     */
    private void onReviewsChanged(String action) {
        if (action != null
                && (action.equals("com.pelnonix.android.REVIEW_WRITTEN")
                || action.equals("com.pelnonix.android.REVIEW_DELETED")
                || action.equals("com.pelnonix.android.REVIEW_EDITED"))) {
            setupLocalReviewPhotoWarning();
        }

        if (null != action && action.equals("com.pelnonix.android.REVIEW_WRITTEN")) {
            reviewSubmittedConfirmationToast();
        }

        if (mReviewsFragment != null) {
            mReviewsFragment.contentChanged(action);
        }
    }

    /**
     * Forwards a photo change to the gallery fragment, then re-checks the warning bar, which
     * depends on unverified photos.
     */
    private void onGalleryContentChanged() {
        if (mGalleryFragment != null) {
            mGalleryFragment.contentChanged();
        }

        setupLocalReviewPhotoWarning();
    }

    /**
     * Runs on the main thread. It refreshes the bookmark icon here and in the details fragment,
     * then, for an addition only, records the action and may offer the rate-me dialog. The
     * receiver exists only on regular pages, where onCreate sets mBppDetailsFragment.
     */
    private void onMyBookAddedRemovedBroadcast(final String action) {
        BPPActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean addToBook = showHideMyBookViewOnMap(true);
                mBppDetailsFragment.updateMyBookIconAndNotes(true);
                if (action.equals("com.pelnonix.android.FAVORITE_BUSINESS_ADDED")) {
                    addActionShowRateMePopup(addToBook);
                }
            }
        });
    }

    /**
     * Because showHideMyBookViewOnMap always yields false, the rate-me check runs after every
     * addition.
     */
    private void addActionShowRateMePopup(boolean addedToBook) {
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionAddedBusinessToMyBook, true, false);

        if (!addedToBook) {
            if (RateMeDialogUtil.showRateMeDialog()) {
                String msg = "We hope you're enjoying the YP app. Please take a moment to rate it!";
                BPPUtil.showAlertDialog(this, null, msg, "Rate YP\nNow", "Maybe\nLater", "No\nThanks",
                        BPPActivity.this, BPPActivity.this, BPPActivity.this);
            }
        }
    }

    /**
     * Shows an OK-only alert containing the user's display name, and only to a signed-in verified
     * user.
     */
    private void reviewSubmittedConfirmationToast() {
        User user = Data.appSession().getUser();
        if(user != null && user.profile.verified) {
            BPPUtil.showAlertDialog(this, null, String.format(getString(R.string.review_submitted), user.profile.displayName),
                    "OK", null, null, null, null, null);
        }
    }

    /**
     * Routes local broadcasts to the page. Most review and photo actions compare the business ypid
     * with the BUSINESS_YPID extra. local_review_submitted compares against the review_listing_id
     * extra, and the photo-upload and saved-business actions compare the listing ids of a business
     * extra. Only the saved-business cases check first that a business is loaded.
     */
    private class BppBroadcastReceiver extends BroadcastReceiver {
        private Context mContext;

        protected BppBroadcastReceiver(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mGalleryUpdateReceived = false;
            switch (action) {
                // A true status marks the business as reviewed and refreshes the page as for an
                // edit; a false status refreshes it as for a deletion.
                case "local_review_submitted":
                    if (mBppViewModel.getBusiness().impression.listingId.equals(intent.getStringExtra("review_listing_id"))) {
                        boolean success = intent.getBooleanExtra("status", false);
                        if (success) {
                            mBppViewModel.setBusinessReviewedByCurrentUser(true);
                            onReviewsChanged("com.pelnonix.android.REVIEW_EDITED");
                        } else {
                            onReviewsChanged("com.pelnonix.android.REVIEW_DELETED");
                        }
                    }
                    break;

                // Sets mGalleryUpdateReceived, so a reviews update that runs while it is set skips
                // its scroll and star refresh.
                case "com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED":
                    Business updatedBusiness = intent.getParcelableExtra("business");
                    if (mBppViewModel.getBusiness().impression.listingId.equals(updatedBusiness.impression.listingId)) {
                        mGalleryUpdateReceived = true;
                        onGalleryContentChanged();
                    }
                    break;

                case "com.pelnonix.android.REVIEW_WRITTEN":
                    if (mBppViewModel.getBusiness().impression.ypId.equals(intent.getStringExtra("BUSINESS_YPID"))) {
                        mBppViewModel.setBusinessReviewedByCurrentUser(true);
                        onReviewsChanged(action);
                    }
                    break;

                case "com.pelnonix.android.REVIEW_HELPFUL_EDITED":
                case "follow_unfollow":
                    if (mBppViewModel.getBusiness().impression.ypId.equals(intent.getStringExtra("BUSINESS_YPID"))) {
                        onReviewsChanged(action);
                    }
                    break;

                case "com.pelnonix.android.REVIEW_EDITED":
                    if (mBppViewModel.getBusiness().impression.ypId.equals(intent.getStringExtra("BUSINESS_YPID"))) {
                        onReviewsChanged(action);
                        setBppResultData(intent, action);
                    }
                    break;

                // Clears the reviewed flag and the current review, lowers ratingCount by one,
                // refreshes the reviews and records the deletion as the activity result.
                case "com.pelnonix.android.REVIEW_DELETED":
                    if (mBppViewModel.getBusiness().impression.ypId.equals(intent.getStringExtra("BUSINESS_YPID"))) {
                        mBppViewModel.setBusinessReviewedByCurrentUser(false);
                        mBppViewModel.setCurrentReview(null);
                        mBppViewModel.getBusiness().ratingCount--;
                        onReviewsChanged(action);
                        setBppResultData(intent, action);
                    }
                    break;

                // A deleted photo that was submitted with a review also refreshes the reviews when
                // the business is rateable.
                case "com.pelnonix.android.PHOTO_DELETED":
                    if (mBppViewModel.getBusiness().impression.ypId.equals(intent.getStringExtra("BUSINESS_YPID"))) {
                        mGalleryUpdateReceived = true;

                        if ( mBppViewModel.getBusiness().rateable &&
                                intent.getBooleanExtra("submittedWithReview", false)) {
                            onReviewsChanged("com.pelnonix.android.REVIEW_EDITED");
                        }
                        onGalleryContentChanged();
                    }
                    break;

                // A caption change refreshes both the gallery and the reviews.
                case "com.pelnonix.android.PHOTO_CAPTION_UPDATED":
                    if (mBppViewModel.getBusiness().impression.ypId.equals(intent.getStringExtra("BUSINESS_YPID"))) {
                        mGalleryUpdateReceived = true;
                        onGalleryContentChanged();
                        onReviewsChanged("com.pelnonix.android.REVIEW_EDITED");
                    }
                    break;

                // inMyBook is updated before the icon refresh reads it, and the log call passes 1
                // for an addition; the removal case below passes 0.
                case "com.pelnonix.android.FAVORITE_BUSINESS_ADDED":
                    Business addedBusiness = intent.getParcelableExtra("business");
                    if (mBppViewModel.getBusiness() != null && mBppViewModel.getBusiness().impression.listingId.equals(addedBusiness.impression.listingId)) {
                        mBppViewModel.getBusiness().inMyBook = true;
                        onMyBookAddedRemovedBroadcast(action);
                        BPPLogging.getInstance().logMyBookCollectionClose(mContext, 1, mBppViewModel.getBusiness());
                    }
                    break;

                case "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED":
                    Business removedBusiness = intent.getParcelableExtra("business");
                    if (mBppViewModel.getBusiness() != null && mBppViewModel.getBusiness().impression.listingId.equals(removedBusiness.impression.listingId)) {
                        mBppViewModel.getBusiness().inMyBook = false;
                        onMyBookAddedRemovedBroadcast(action);
                        BPPLogging.getInstance().logMyBookCollectionClose(mContext, 0, mBppViewModel.getBusiness());
                    }
                    break;
            }
        }
    }

    /**
     * runOnUiThread makes the view update run on the main thread whichever thread calls this. Only
     * data type 1 changes anything: it updates the distance line from the directions data.
     */
    @Override
    public void onDownloadSuccessful(final int dataType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (dataType) {
                    case 1:
                        setupDirectionsContent();
                        break;
                }
            }
        });
    }

    /**
     * Fetches the cover image on a background thread and applies it on the main thread.
     * doInBackground ignores its varargs and uses the URL given to the constructor. The content
     * from URL.getContent is cast to an InputStream and closed by try-with-resources. A malformed
     * URL or an I/O error yields null, which leaves the card background unchanged.
     */
    private class LoadCoverPhoto extends AsyncTask<String, Void, Drawable> {
        private String imageUrl;
        private String imageName;

        public LoadCoverPhoto(String url, String name) {
            imageUrl = url;
            imageName = name;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Drawable doInBackground(String... urls) {
            try (InputStream inputStream = (InputStream) this.fetch(imageUrl)) {
                return Drawable.createFromStream(inputStream, imageName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        private Object fetch(String address) throws MalformedURLException, IOException {
            URL url = new URL(address);
            Object content = url.getContent();
            return content;
        }

        /**
         * The drawable is tinted with the banner tint color in SRC_ATOP mode before it replaces
         * the card background.
         */
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            if (drawable != null) {
                RelativeLayout businessCardLayout = (RelativeLayout) findViewById(R.id.bpp_business_card_layout);
                drawable.setColorFilter(getResources().getColor(R.color.bpp_business_banner_tint), PorterDuff.Mode.SRC_ATOP);
                businessCardLayout.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * The business's own coupons take priority over related ones. The method returns the matching
     * container id and records which kind it chose in mIsRelatedCoupons. It returns View.NO_ID,
     * leaving the flag unchanged, when there is no business or neither array has entries.
     */
    public int getCouponsId(Business business) {
        if (business != null) {
            if (business.coupons != null && business.coupons.length > 0) {
                mIsRelatedCoupons = false;
                return R.id.coupons_fragment_container;
            } else if (business.relatedCoupons != null && business.relatedCoupons.length > 0) {
                mIsRelatedCoupons = true;
                return R.id.related_coupons_fragment_container;
            }
        }
        return View.NO_ID;
    }
}
