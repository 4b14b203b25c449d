/*
 * Shows a banner ad and up to three related businesses under a business page, in a tab whose data
 * lives in a per-tab BPPViewModel. In onCreate a background loader downloads either the "also
 * clicked" list or nearby businesses. The loader stores them in the view model rather than
 * returning them. When loading finishes, the ad request is sent and the related list is drawn from
 * the view model. Taps on the list, its "more locations" links or the "view similar" button start
 * new search or business screens. The current activity is closed for most of these taps.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.TripAdvisor;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.log.BPPLogging;
import com.pelnonix.android.ypmobile.view.BPPSecondaryActionItem;
import com.pelnonix.android.ypmobile.view.BusinessListItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class BPPNearByNAdBannerFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Ad view found in the inflated layout; resumed, paused and destroyed with the fragment
     * lifecycle, so onCreateView must have run before onResume.
     */
    private PublisherAdView mPublisherAdView;
    /**
     * Per-tab view model shared with the activity and the network calls; the related-business
     * results are read from it, not from the loader.
     */
    private BPPViewModel mBppViewModel;
    /**
     * Root of the inflated layout, used to find the list items and title when the results are
     * drawn.
     */
    private View mView;
    /**
     * The business this page shows, taken from the view model in onCreate; its fields choose the
     * list title, the tracking pixel and the similar-businesses search.
     */
    private Business mBusiness;
    /**
     * Search term from the arguments, passed on to the business screen opened from a list item.
     */
    private String mSearchTerm;

    public static BPPNearByNAdBannerFragment newInstance(String searchTerm) {
        BPPNearByNAdBannerFragment fragment = new BPPNearByNAdBannerFragment();
        // The search term is kept in the fragment arguments, so each instance reads its own
        // value, also after recreation.
        Bundle arguments = new Bundle();
        arguments.putString("searchTerm", searchTerm);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() is cast to BPPActivity, so this fragment only works inside that activity;
        // the tab id selects which view model instance is shared.
        mBppViewModel = BPPViewModel.getInstance(((BPPActivity)getContext()).
                getTabId());
        mBusiness = mBppViewModel.getBusiness();
        if (getArguments() != null) {
            mSearchTerm = getArguments().getString("searchTerm");
        }
        // The loader is started only when none exists yet. A retained loader is reattached, and
        // onViewCreated redraws from the result the view model already holds.
        boolean startLoader = getLoaderManager().getLoader(1) == null;
        Bundle args = new Bundle();
        args.putParcelable("business", mBusiness);
        // The business goes into the loader arguments because the static loader class has no
        // access to the fragment fields.
        Loader loader = getLoaderManager().initLoader(1, args, this);
        if (startLoader) {
            loader.forceLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPublisherAdView.resume();
    }

    @Override
    public void onPause() {
        mPublisherAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mPublisherAdView.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_nearby_adsense, container, false);
        // A second onCreateView on the same instance, as after the view is torn down but the
        // fragment kept, first destroys the old ad view so it is not left running.
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
        mPublisherAdView = (PublisherAdView) mView.findViewById(R.id.publisherAdView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the loader is not forced again, so the list is redrawn here from the
        // view model's stored result.
        if (savedInstanceState != null) {
            setupMoreLikeThisContent(mBppViewModel.getBusinessSearchResult());
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return new BusinessNearByFcLoader(getContext(), bundle);
    }

    /**
     * The loader always returns null, so result is ignored; the network call has already written
     * the list into the view model.
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        //load adsense data
        setupAdSenseContent();
        setupMoreLikeThisContent(mBppViewModel.getBusinessSearchResult());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // List item N opens businesses[N-1]; an item only gets this listener when the result
            // has that many entries, so the index is in range.
            case R.id.business_mip_morelikethis_listitem1:
                startMoreLikeThisMIP(mBppViewModel.getBusinessSearchResult().businesses[0]);
                break;
            case R.id.business_mip_morelikethis_listitem2:
                startMoreLikeThisMIP(mBppViewModel.getBusinessSearchResult().businesses[1]);
                break;
            case R.id.business_mip_morelikethis_listitem3:
                startMoreLikeThisMIP(mBppViewModel.getBusinessSearchResult().businesses[2]);
                break;
            // Searches by the shown business's heading text, reorders an existing search screen to
            // the front, then finishes this activity.
            case R.id.business_mip_btn_view_similar_businesses:
                SRPIntent srpIntent = new SRPIntent(getContext());
                srpIntent.setSearchTerm(mBusiness.headingText);
                srpIntent.setBackEnabled(true);
                BPPLogging.getInstance().logClick(getContext(),
                        v.getId(), mBusiness);
                srpIntent.setFlags(srpIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(srpIntent);
                ((Activity) getContext()).finish();

                break;
            case R.id.business_more_locations:
                // The tag is set to the related business when its "more locations" link is wired,
                // so it is always a Business here.
                Business b = (Business) v.getTag();
                SRPIntent srp = new SRPIntent(getContext());
                srp.setChainSearch(b.chainedValue, null);
                srp.setSearchTerm(b.name);
                startActivity(srp);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tapped related business, carrying the page's search term, without single-top so a
     * new business screen is created; this activity is then finished and the click is logged
     * against the page business.
     */
    private void startMoreLikeThisMIP(Business business) {
        BPPIntent mipIntent = new BPPIntent(getContext(),
                BPPUtil.getBPPActivity());
        mipIntent.setBusiness(business);
        mipIntent.setSearchTerm(mSearchTerm, false);
        mipIntent.removeSingleTop();
        startActivity(mipIntent);
        getActivity().finish();
        BPPLogging.getInstance().logMoreLikeThis(getContext(), business,
                mBusiness);
    }

    /**
     * Returns without changes for a null or empty result, so the list and title stay hidden.
     * Otherwise it fills up to three list items in order. Example: with two results, items 1 and 2
     * are shown, item 2 gets the full divider, and the "View similar businesses" button stays
     * hidden.
     */
    private void setupMoreLikeThisContent(BusinessSearchResult result) {
        if (result == null ||
            result.businesses == null || result.businesses.length == 0)
            return;

        // A nonzero closed value switches the title to suggestions; zero keeps the "also viewed"
        // title.
        if (mBusiness.closed != 0) {
            ((TextView)mView.findViewById(R.id.bpp_people_also_viewed_title)).setText("YOU MIGHT ALSO LIKE");
        } else {
            ((TextView)mView.findViewById(R.id.bpp_people_also_viewed_title)).setText("PEOPLE ALSO VIEWED");
        }

        mView.findViewById(R.id.bpp_people_also_viewed_title).setVisibility(View.VISIBLE);
        BusinessListItem bli = (BusinessListItem) mView.findViewById(
                R.id.business_mip_morelikethis_listitem1);
        bli.setDataForMoreLikeThis(result.businesses[0]);
        bli.setOnClickListener(this);
        bli.setVisibility(View.VISIBLE);

        // Set up front when the page business itself is rateable with at least one review; then no
        // related item loads the pixel.
        Boolean showedTripAdvMoreLikeThis = false;
        //the trip advisor tracking pixel is loaded at most once
        if (mBusiness.rateable && mBusiness.tripAdvisor != null
                && mBusiness.tripAdvisor.reviewCount > 0) {
            showedTripAdvMoreLikeThis = true;
        }

        // The "more locations" link is only made clickable for businesses with a chainedValue,
        // which the click handler needs for the chain search.
        if (result.businesses[0].chainedValue != null) {
            View moreLocationsView = bli.findViewById(R.id.business_more_locations);
            moreLocationsView.setOnClickListener(this);
            moreLocationsView.setTag(result.businesses[0]);
        }

        // The first related item with a positive rating loads the pixel and sets the flag, so
        // later items skip it.
        if (!showedTripAdvMoreLikeThis && result.businesses[0].tripAdvisor != null
                && result.businesses[0].tripAdvisor.rating > 0) {
            BPPBgNetworkCalls bppBgNetworkCalls = new BPPBgNetworkCalls(getContext(), null);
            bppBgNetworkCalls.loadTripAdvisorTrackingPixel();
            showedTripAdvMoreLikeThis = true;
        }

        if (result.businesses.length > 1) {
            bli = (BusinessListItem) mView.findViewById( R.id.business_mip_morelikethis_listitem2);
            bli.setDataForMoreLikeThis(result.businesses[1]);
            bli.setOnClickListener(this);
            bli.setVisibility(View.VISIBLE);

            if (result.businesses[1].chainedValue != null) {
                View moreLocationsView = bli.findViewById(R.id.business_more_locations);
                moreLocationsView.setOnClickListener(this);
                moreLocationsView.setTag(result.businesses[1]);
            }

            if (!showedTripAdvMoreLikeThis && result.businesses[1].tripAdvisor != null
                    && result.businesses[1].tripAdvisor.rating > 0) {
                BPPBgNetworkCalls bppBgNetworkCalls = new BPPBgNetworkCalls(getContext(), null);
                bppBgNetworkCalls.loadTripAdvisorTrackingPixel();
                showedTripAdvMoreLikeThis = true;
            }
        } else {
            // With a single result, item 1 gets the full divider here and again in the next else
            // branch.
            bli.showFullDivider();
        }

        if (result.businesses.length > 2) {
            bli = (BusinessListItem) mView.findViewById(R.id.business_mip_morelikethis_listitem3);
            // The third item is marked last before its data is set.
            bli.isLastItem();
            bli.setDataForMoreLikeThis(result.businesses[2]);
            bli.setOnClickListener(this);
            bli.setVisibility(View.VISIBLE);

            if (result.businesses[2].chainedValue != null) {
                View moreLocationsView = bli.findViewById(R.id.business_more_locations);
                moreLocationsView.setOnClickListener(this);
                moreLocationsView.setTag(result.businesses[2]);
            }

            if (!showedTripAdvMoreLikeThis && result.businesses[2].tripAdvisor != null
                    && result.businesses[2].tripAdvisor.rating > 0) {
                BPPBgNetworkCalls bppBgNetworkCalls = new BPPBgNetworkCalls(getContext(), null);
                bppBgNetworkCalls.loadTripAdvisorTrackingPixel();
            }

            // The similar-businesses button only appears when there are at least three results.
            BPPSecondaryActionItem btn = (BPPSecondaryActionItem) mView.findViewById(
                    R.id.business_mip_btn_view_similar_businesses);
            btn.showBottomBoarderLine();
            btn.setOnClickListener(this);
            btn.setTitle("View similar businesses", true);
            btn.setVisibility(View.VISIBLE);
        } else {
            bli.showFullDivider();
        }
    }

    /**
     * Builds the ad request with the "rdp" network extra. The value is 1 when the user has not
     * allowed sharing personal info under CCPA, and 0 otherwise. The same value is stored in the
     * activity's private preferences as "gad_rdp".
     */
    private void setupAdSenseContent() {
        Bundle extras = new Bundle();
        int RDP = 0;
        if (!Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()) {
            RDP = 1;
        }
        extras.putInt("rdp", RDP);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mPublisherAdView.loadAd(adRequest);
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("gad_rdp", RDP);
        // commit() writes the preference synchronously before continuing.
        editor.commit();

        mPublisherAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mPublisherAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        });

    }


    /**
     * Runs the related-business download on a background thread and returns nothing. The download
     * stores its result in the view model, which onLoadFinished then reads.
     */
    private static class BusinessNearByFcLoader extends AsyncTaskLoader<Void> {
        private Business mBusiness;
        private Context mContext;
        public BusinessNearByFcLoader(Context context, Bundle arguments) {
            super(context);
            mContext = context;
            if (arguments != null) {
                // With no arguments mBusiness stays null and loadInBackground does nothing.
                mBusiness = arguments.getParcelable("business");
            }
        }

        @Override
        public Void loadInBackground() {
            if (mBusiness != null) {
                // Non-paid businesses with an "also clicked" id list use that list; the view model
                // result is logged with true after the download.
                if (mBusiness.alsoClicked != null && !mBusiness.isPaid) {
                    BPPNetworkCalls.getInstance().downloadAlsoClicked(mContext,
                            mBusiness.alsoClicked);
                    BPPLogging.getInstance().logAlsoClickedMoreLikeThis(getContext(),
                            BPPViewModel.getInstance(((BPPActivity) mContext).getTabId())
                                    .getBusinessSearchResult(), true);
                } else if (mBusiness.listingType != null &&
                        mBusiness.listingType.compareToIgnoreCase("free") == 0 && mBusiness.mappable) {
                    BPPNetworkCalls.getInstance().downloadNearBy(mContext, mBusiness);
                    BPPLogging.getInstance().logAlsoClickedMoreLikeThis(getContext(),
                            BPPViewModel.getInstance(((BPPActivity) mContext).getTabId()).
                                    getBusinessSearchResult(), false);
                }
            }
            return null;
        }
    }
}
