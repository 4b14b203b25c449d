/*
 * Holds the state behind a search results screen and turns downloaded pages into list rows.
 * parseIntent fills the SearchParameters, then downloadSrpData, or the map path through
 * redoSearchOnMap and onReverseGeoLocationFound, starts a task on SRPViewImpl and passes this
 * object as the listener for the results. The download callbacks mix listings with ads, legal and
 * add-business rows, append them to mSrpListItems, push the new page to the list listener, and log
 * page views and impressions. mSyndicationExtra carries the paging totals from page to page, and
 * mIsNewSearch decides whether a callback starts a fresh list or extends the current one.
 */
package com.pelnonix.android.ypmobile.srp;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.builders.Actions;
import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.AddBusiness;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.BusinessLegal;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.BusinessSyndicationExtra;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FilterInfo;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.ListProgressBar;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.gas.GasSrpFooter;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.srp.listeners.ReverseGeoLocationListener;
import com.pelnonix.android.ypmobile.srp.listeners.SrpDownloadListener;
import com.pelnonix.android.ypmobile.srp.listeners.SrpViewModelListener;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class SRPViewModel implements Parcelable, SrpDownloadListener, ReverseGeoLocationListener {
    /**
     * Rebuilds a view model through the private parcel constructor, so only the fields that were
     * parcelled come back.
     */
    public static final Parcelable.Creator<SRPViewModel> CREATOR = new Parcelable.Creator<SRPViewModel>() {
        @Override
        public SRPViewModel createFromParcel(Parcel source) {
            return new SRPViewModel(source);
        }

        @Override
        public SRPViewModel[] newArray(int size) {
            return new SRPViewModel[size];
        }
    };
    /**
     * Paging and result metadata for the current search; totalDownloaded is also the offset for
     * the next page request, and each business page adds to it.
     */
    public BusinessSyndicationExtra mSyndicationExtra;
    public int firstVisibleBusinessIndex;
    /**
     * Every row shown so far, across all pages, including ads and other non-business rows.
     */
    public List<DataBlob> mSrpListItems;
    public SearchParameters mSearchParameters;

    /**
     * When true, the next business callback starts a fresh list; the constructor,
     * clearListAndMapData and redoSearchOnMap set it.
     */
    boolean mIsNewSearch = true;

    /**
     * Receives loading start/finish and zero-state callbacks; it is called without a null check,
     * while mSrpUpdateListViewListener is checked first.
     */
    private SrpViewModelListener mViewModelListener;


    private SRPViewImpl mSrpViewImpl;

    private boolean mShowTopRecommendedBar;
    private Context mContext;
    /**
     * Rows built for the latest page only; cleared at the start of each successful business
     * callback and handed to the list listener so it can append them.
     */
    private List<DataBlob> mAddMoreListItems;
    private SrpViewModelListener mSrpUpdateListViewListener;
    /**
     * Ad queue taken from the first page of a search; getBusinessSRPAds drains it down to its last
     * ad.
     */
    private Queue<Business> mBusinessSRPAds = null;
    /**
     * Items from the current callback whose impressions still need logging; emptied right after
     * loggingImpression.
     */
    private ArrayList<DataBlob> mTrackingNewItemList = new ArrayList<>();

    /**
     * Creates the task runner on the given executor, starts with empty lists, and lets the new
     * SearchParameters take their gas defaults from user settings.
     */
    SRPViewModel(Context context, SrpViewModelListener viewModelListener, ExecutorService mExecutorService) {
        mContext = context;
        mViewModelListener = viewModelListener;

        mSrpViewImpl = new SRPViewImpl(context, mExecutorService);
        mSearchParameters = new SearchParameters();
        mSrpListItems = new ArrayList<>();
        mAddMoreListItems = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the syndication extra, the
     * top-bar flag byte, then a presence byte followed by the list when it is 0x01.
     */
    private SRPViewModel(Parcel in) {
        mSyndicationExtra = (BusinessSyndicationExtra) in.readValue(BusinessSyndicationExtra.class.getClassLoader());
        mShowTopRecommendedBar = in.readByte() != 0;
        if (in.readByte() == 0x01) {
            mSrpListItems = new ArrayList<DataBlob>();
            in.readList(mSrpListItems, DataBlob.class.getClassLoader());
        } else {
            mSrpListItems = null;
        }
    }

    /**
     * Resets for a new search, so the next download callback replaces the syndication metadata
     * instead of appending a page.
     */
    void clearListAndMapData() {
        mIsNewSearch = true;
        mSrpListItems.clear();
        mAddMoreListItems.clear();
    }

    void setUpdateListViewListener(SrpViewModelListener updateListViewListener) {
        mSrpUpdateListViewListener = updateListViewListener;
    }

    //Used by Google Indexing
    private String getAppindexingUrl(Location location) {
        // Builds the deep-link path as the base URI, then 'city-state/' when a location is known,
        // then the raw search term; for example Austin, TX and 'pizza' give base +
        // 'Austin-TX/pizza'.
        StringBuilder locationUri = new StringBuilder(mContext.getString(R.string.google_appindexing_uri));

        if (location != null) {
            locationUri.append(location.city).append("-")
                    .append(location.state).append("/");
        }

        locationUri.append(mSearchParameters.searchTerm);
        return locationUri.toString();
    }

    /**
     * Uses the session location for both the title and the URL, so both name the same place.
     */
    Action getAppindexingAction() {
        //Google Indexing:
        StringBuilder title = new StringBuilder(mSearchParameters.searchTerm);
        // Capitalizes only the first character, so 'pizza places' becomes 'Pizza places'.
        title.setCharAt(0, Character.toUpperCase(title.charAt(0)));

        Location l = Data.appSession().getLocation();
        if (l != null) {
            title.append(" - ");
            // The city and its comma are skipped when the city is empty, so a location with only a
            // state gives 'Pizza - TX'.
            if (!TextUtils.isEmpty(l.city)) title.append(l.city).append(", ");
            title.append(l.state);
        }

        return Actions.newView(title.toString(), getAppindexingUrl(l));
    }

    /**
     * Copies every search option from the launching intent; missing extras fall back to the
     * defaults given here or to null.
     */
    void parseIntent(Intent intent) {
        mSearchParameters.searchTerm = intent.getStringExtra("searchTerm");
        mSearchParameters.isVoiceSearch = intent.getBooleanExtra("isVoiceSearch", false);
        mSearchParameters.downloadAds = intent.getBooleanExtra("downloadAds", true);
        mSearchParameters.chainId = intent.getStringExtra("chainId");
        mSearchParameters.chainSearchRadius = intent.getStringExtra("searchRadius");
        mSearchParameters.chainMyBookLocation = intent.getParcelableExtra("chainMyBookLocation");
        mSearchParameters.isCategorySearch = intent.getBooleanExtra("isCategorySearch", false);
        mSearchParameters.chainNearByCategory = intent.getStringExtra("nearbyCategory");
        mSearchParameters.restaurantFilter = intent.getParcelableExtra("restaurantFilter");
        mSearchParameters.restaurantType = intent.getStringExtra("restaurantType");
        mSearchParameters.isMenuSearch = intent.getBooleanExtra("isMenuSearch", false);
        mSearchParameters.searchLocation = intent.getParcelableExtra("location");
        mSearchParameters.topRatedCategory = intent.getStringExtra("topRatedCategory");
        // A top-rated screen is recognised only by a non-empty category.
        mSearchParameters.isTopRatedSrp = !TextUtils.isEmpty(mSearchParameters.topRatedCategory);
        mSearchParameters.srpType = intent.getIntExtra("srpType", 0);

        // Type 2 is the gas results screen, the same test SearchParameters.isGasSrp uses; the
        // session flag is set in both branches so an earlier gas search does not carry over.
        if (mSearchParameters.srpType == 2) {
            Data.srpSession().setIsGasSrp(true);

            String gasGrade = intent.getStringExtra("GasGrade");
            if (!TextUtils.isEmpty(gasGrade)) {
                // setGasGrade also stores the grade in user settings, so it becomes the default
                // for later searches.
                mSearchParameters.setGasGrade(gasGrade);
            }
        } else {
            Data.srpSession().setIsGasSrp(false);
        }

        // Overwritten only when the extra is present, so the empty default keeps setSelectedFilter
        // from matching anything.
        if (intent.hasExtra("action")) {
            mSearchParameters.actionType = intent.getStringExtra("action");
        }
        // setSortType ignores a null or empty value, which keeps the 'relevance' default.
        mSearchParameters.setSortType(intent.getStringExtra("sort"));
        mSearchParameters.searchTypeId = intent.getStringExtra("searchTypeId");
        mSearchParameters.isChainFromMybook = intent.getBooleanExtra("chainFromMyBook", false);
        mSearchParameters.isBackEnabled = intent.getBooleanExtra("isBackEnabled", false);
        mSearchParameters.loggingProp7 = intent.getStringExtra("loggingProp7");
        mSearchParameters.isAutoSuggestSearch = intent.getBooleanExtra("IsAutoSuggestSearch", false);

        // Stored in a static field so logging calls made elsewhere read this same parameters
        // object.
        SRPLogging.mSearchParameters = mSearchParameters;
    }


    /**
     * Joins the selected filters as 'key:value' pairs separated by commas and strips the trailing
     * comma, so two filters give 'a:1,b:2'; with no filters lastIndexOf returns -1 and the result
     * is empty. Pair order follows HashMap iteration, so it is not fixed.
     */
    private String generateFilterRefinements() {
        StringBuilder filterRefinement = new StringBuilder();
        for (FilterInfo info : mSearchParameters.mSelectedFilters.values()) {
            filterRefinement.append(String.format("%s:%s,", info.key, info.value));
        }
        int comma = filterRefinement.lastIndexOf(",");
        if (comma > 0) {
            filterRefinement.deleteCharAt(comma);
        }
        return filterRefinement.toString();
    }

    /**
     * A load with a progress bar requests from offset 0; a load-more passes the number of listings
     * already downloaded, so the second page of ten starts at 10, and that request is logged as
     * the first infinite-scroll request.
     */
    public void downloadSrpData(boolean downloadAds, boolean showProgressBar) {
        int totalCount = 0;
        if (mSyndicationExtra != null) {
            totalCount = showProgressBar ? 0 : mSyndicationExtra.totalDownloaded;
            if (totalCount == 10) {
                SRPLogging.loggingFirstInfiniteScrollClick(mContext);
            }
        }
        // Refinements are rebuilt for each request, so filter changes made since the last page are
        // sent.
        mSearchParameters.filterRefinements = generateFilterRefinements();
        mSrpViewImpl.runTaskSrpDownload(mSearchParameters, downloadAds, this, totalCount);

        if (showProgressBar) {
            mViewModelListener.onStartLoading();
        }
    }

    /**
     * Works like a first-page download but goes through the manual-location task, always from
     * offset 0.
     */
    void getLocationAndDownloadSrpData(boolean downloadAds, boolean showProgressBar) {
        mSrpViewImpl.runTaskEnterManualLocation(mSearchParameters, downloadAds, this, 0);

        if (showProgressBar) {
            mViewModelListener.onStartLoading();
        }
    }

    /**
     * Marks a new search before the reverse-geocode task starts, so the reload in
     * onReverseGeoLocationFound replaces the list.
     */
    void redoSearchOnMap(LatLng latLng) {
        mIsNewSearch = true;
        mSrpViewImpl.runTaskReverseGeoLocation(latLng, this);
    }

    /**
     * Pages hold ten listings each: 35 downloaded of 35 available gives 3 full pages plus the
     * partial last one, so 4; 40 of 100 gives 4. Returns 0 while the list is empty.
     */
    public int getCurrentPageNumber() {
        int currentPageNum = 0;
        if (mSrpListItems.size() > 0) {
            int totalDownloaded = mSyndicationExtra.totalDownloaded;
            int totalAvailable = mSyndicationExtra.totalAvailable;
            currentPageNum = totalDownloaded / 10;
            if (totalDownloaded == totalAvailable && (totalDownloaded % 10) > 0) {
                currentPageNum += 1;
            }
        }
        return currentPageNum;
    }

    /**
     * Returns ads in queue order but never removes the last one: with ads A and B, calls return A,
     * then B, then B again for every later slot.
     */
    private Business getBusinessSRPAds() {
        if (mBusinessSRPAds != null && mBusinessSRPAds.size() > 0) {
            if (mBusinessSRPAds.size() > 1) {
                return mBusinessSRPAds.poll();
            } else {
                return mBusinessSRPAds.peek();
            }
        } else {
            return null;
        }
    }

    /**
     * Applies the same queue rule as getBusinessSRPAds to the gas result's ad queue.
     */
    private GasStation getGasSRPAds(Queue<GasStation> gasSRPAds) {
        if (gasSRPAds != null && gasSRPAds.size() > 0) {
            if (gasSRPAds.size() > 1) {
                return gasSRPAds.poll();
            } else {
                return gasSRPAds.peek();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a copy of the next queued ad so one ad can appear several times as separate rows;
     * returns null when the page has no listings, the queue is empty or cloning fails.
     */
    private Business appendAd(BusinessSearchResult result) {
        Business ad = null;
        if (result != null && result.businesses != null && result.businesses.length > 0) {
            Business tempAd = getBusinessSRPAds();
            if (tempAd != null) {
                try {
                    ad = (Business) tempAd.clone();
                    //Regenerate the impression ID for each insert of the same ad
                    String impressionId = UUID.randomUUID().toString();
                    // The impression is cloned separately so the new ID goes on its own copy and
                    // not on the queued ad's impression.
                    BusinessImpression bi = tempAd.impression;
                    BusinessImpression businessImpression = (BusinessImpression) bi.clone();
                    businessImpression.impressionId = impressionId;
                    ad.impression = businessImpression;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return ad;
    }

    /**
     * Gas version of appendAd: it draws from result.businessSRPAds and returns a GasStation copy
     * with a fresh impression ID.
     */
    private GasStation appendAd(GasPricesResult result) {
        GasStation ad = null;
        if (result != null && result.gasStations != null && result.gasStations.length > 0) {
            Business tempAd = getGasSRPAds(result.businessSRPAds);
            if (tempAd != null) {
                try {
                    ad = (GasStation) tempAd.clone();
                    //Regenerate the impression ID for each insert of the same ad
                    String impressionId = UUID.randomUUID().toString();
                    BusinessImpression bi = tempAd.impression;
                    BusinessImpression businessImpression = (BusinessImpression) bi.clone();
                    businessImpression.impressionId = impressionId;
                    ad.impression = businessImpression;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return ad;
    }

    /**
     * Builds one page of rows in this order: an ad when the search is new, the listings, an
     * add-business row whenever the running total reaches a multiple of 40, and a trailing ad when
     * the page has more than two listings. The page is then appended to mSrpListItems and pushed
     * to the list listener.
     */
    @Override
    public void onBusinessListingsDownloadSuccessful(BusinessSearchResult result) {
        if (result != null && result.businesses != null && result.businesses.length > 0) {
            boolean hasNextPage = false;
            int adCount = 0;
            // Runs before the page is built so that a filter requested by the intent's action
            // shows as selected.
            setSelectedFilter(result);
            SRPLogging.mListItemSize = result.businesses.length;
            mViewModelListener.onFinishLoading();
            mAddMoreListItems.clear();

            Business ad1 = null;
            // A new search, or the first page, replaces the paging metadata and the ad queue;
            // later pages keep them.
            if (mSyndicationExtra == null || mIsNewSearch) {
                mSyndicationExtra = result.syndicationExtra;
                mShowTopRecommendedBar = result.showTopRecommended;

                if (mSyndicationExtra != null) {
                    logFacebookEvent("Searches_Performed");
                }

                hasNextPage = true;
                if (mSyndicationExtra != null) {
                    // At most one header is chosen, in this order: legal disclaimer row,
                    // nearby-gas suggestion bar, did-you-mean prompt.
                    if (mSyndicationExtra.showSearchDisclaimer) {
                        mAddMoreListItems.add(new BusinessLegal());
                    } else if (mSyndicationExtra.gasPrices) {
                        mSrpViewImpl.runTaskShowNearbyGasSuggestionBar(mViewModelListener);
                    } else if (!TextUtils.isEmpty(mSyndicationExtra.didYouMean)) {
                        mSrpViewImpl.runTaskShowDidYouMean(mSyndicationExtra.didYouMean, mViewModelListener);
                    }
                }

                if (result.m_businessSRPAds != null && result.m_businessSRPAds.size() > 0) {
                    mBusinessSRPAds = result.m_businessSRPAds;
                } else {
                    mBusinessSRPAds = null;
                }

                // ad at the top of a new result list
                ad1 = appendAd(result);
                if (ad1 != null) {
                    mAddMoreListItems.add(ad1);
                    mTrackingNewItemList.add(ad1);
                    adCount++;
                }
            } else {
                hasNextPage = false;
            }
            mAddMoreListItems.addAll(Arrays.asList(result.businesses));
            mTrackingNewItemList.addAll(Arrays.asList(result.businesses));
            int businessListingsSize = result.businesses.length;
            mSyndicationExtra.totalDownloaded += businessListingsSize;

            // A short page means no more results: with 43 downloaded after a page of 3,
            // totalAvailable becomes 43 and the page count stops growing.
            if (businessListingsSize < 10) {
                mSyndicationExtra.totalAvailable = mSyndicationExtra.totalDownloaded;
            }

            // With pages of ten, the add-business row follows the 4th, 8th and later fourth pages,
            // when the totals reach 40, 80 and so on.
            if (mSyndicationExtra.totalDownloaded % 40 == 0) {
                //add the AddBusiness listing
                mSrpViewImpl.appendAddBusiness(result, mAddMoreListItems, mSearchParameters.isTopRatedSrp);
            }

            if (result.businesses.length > 2) {
                // append an ad after the listings of this page
                Business ad = appendAd(result);
                if (ad != null) {
                    mAddMoreListItems.add(ad);
                    mTrackingNewItemList.add(ad);
                    adCount++;
                }
            }

            // The full list is extended only once the page is complete, so it ends with the same
            // rows that are pushed to the listener.
            mSrpListItems.addAll(mAddMoreListItems);

            if (mIsNewSearch) {
                FirebaseAnalyticsHelper instance = FirebaseAnalyticsHelper.getInstance(mContext);
                instance.eventPerformSearch(result, mSearchParameters.searchTerm,
                        mSearchParameters.isAutoSuggestSearch);
            }

            if (mSrpUpdateListViewListener != null) {
                mSrpViewImpl.runTaskUpdateList(mSrpUpdateListViewListener, mAddMoreListItems);
            }

            String vSearchId = result.requestId;
            SRPLogging.loggingPageViews(mContext, this, vSearchId, hasNextPage);
            // Impressions are logged with the page number computed from the updated totals, then
            // the tracking list is emptied for the next page.
            SRPLogging.loggingImpression(mContext, mTrackingNewItemList, adCount, vSearchId, getCurrentPageNumber());
            mTrackingNewItemList.clear();
            // Clearing the flag makes only the first response after a filter change count as a
            // filtered search.
            mSearchParameters.filteredSearch = false;
        } else if (mIsNewSearch) {
            /*
                we only display zero state on a new search.
                Let's not display zero state if load more fails.
             */

            mViewModelListener.onZeroState(4);

            // A filtered search with no results still logs a page view, with the request ID when
            // there is one, and clears the flag.
            if (mSearchParameters.isFilteredSearch()) {
                Context context = mContext;
                String vSearchId = null;
                if (result != null && result.requestId != null) {
                    vSearchId = result.requestId;
                }
                SRPLogging.loggingPageViews(context, this, vSearchId, true);
                mSearchParameters.filteredSearch = false;
            }
        }

        // remember the term of the last restaurant search that was not a menu search
        if (!mSearchParameters.isMenuSearch && isResultRestaurant()) {
            Data.srpSession().setLastNoneMenuRestaurantSearchTerm(mSearchParameters.searchTerm);
        }

    }

    /**
     * Adds to the selected filters, keyed by label, each slim filter whose value matches the
     * action type ignoring case; with an empty action type nothing is added.
     */
    private void setSelectedFilter(BusinessSearchResult result) {
        if (!TextUtils.isEmpty(mSearchParameters.actionType)) {
            for (int i = 0; i < result.syndicationExtra.slimFilters.length; i++) {
                FilterInfo f = result.syndicationExtra.slimFilters[i];
                if (f.value.equalsIgnoreCase(mSearchParameters.actionType)) {
                    mSearchParameters.mSelectedFilters.put(f.label, f);
                }
            }
        }
    }

    @Override
    public void onGasListingsDownloadSuccessful(GasPricesResult result) {
        // Gas results arrive in one piece: after the stations are sorted, the list is replaced
        // rather than appended to.
        if (result != null && result.gasStations != null && result.gasStations.length > 0) {
            mViewModelListener.onFinishLoading();
            result.getGasStationsSorted();
            mSrpListItems.clear();
            mSrpListItems.addAll(Arrays.asList(result.gasStations));
            mTrackingNewItemList.addAll(Arrays.asList(result.gasStations));
            int adCount = 0;

            // Inserts an ad at index 6, 13, 20 and so on, so every seventh row is an ad. The size
            // grows with each insert: 14 stations give ads at 6 and 13, 16 rows in all. When no ad
            // is available the slot is skipped and the index still advances.
            for (int i = 6; i < mSrpListItems.size(); i += 7) {
                GasStation ad = appendAd(result);
                if (ad != null) {
                    mSrpListItems.add(i, ad);
                    // The tracking list gets the ad at the same index as the displayed list.
                    mTrackingNewItemList.add(i, ad);
                    adCount++;
                }
            }
            if (mIsNewSearch) {
                FirebaseAnalyticsHelper instance = FirebaseAnalyticsHelper.getInstance(mContext);
                instance.eventPerformGasSearch(result, mSearchParameters.searchTerm,
                        mSearchParameters.isAutoSuggestSearch);
            }

            if (mSrpUpdateListViewListener != null) {
                mSrpViewImpl.runTaskUpdateList(mSrpUpdateListViewListener, mSrpListItems);
            }
            String vSearchId = result.requestId;
            SRPLogging.loggingPageViews(mContext, this, null, true);
            SRPLogging.loggingImpression(mContext, mTrackingNewItemList, adCount, vSearchId, 0);
            mTrackingNewItemList.clear();
        }
    }

    /**
     * Every failure, including one on load-more, goes to the listener with its error type.
     */
    @Override
    public void onListingsDownloadFailed(int errorType) {
        mViewModelListener.onZeroState(errorType);
    }

    @Override
    public void onReverseGeoLocationFound(Location location) {
        clearListAndMapData();
        boolean showProgressBar = true;
        boolean downloadAds = true;
        downloadSrpData(downloadAds, showProgressBar);
    }

    /**
     * False until a result has supplied syndication metadata.
     */
    public boolean isResultRestaurant() {
        return mSyndicationExtra != null && mSyndicationExtra.isRestaurant;
    }

    /**
     * True only for plain business rows; the three ad types, add-business, progress bar, legal,
     * gas station and gas footer rows are all excluded.
     */
    boolean isBusinessListing(DataBlob item) {
        return !((item instanceof AdMPL)
                || (item instanceof AdPPC)
                || (item instanceof AdPMP)
                || (item instanceof AddBusiness)
                || (item instanceof ListProgressBar)
                || (item instanceof BusinessLegal)
                || (item instanceof GasStation)
                || (item instanceof GasSrpFooter));
    }

    /**
     * Same as isBusinessListing except that the three ad types are let through.
     */
    boolean isBusinessNYPAdListing(DataBlob item) {
        return !((item instanceof AddBusiness)
                || (item instanceof ListProgressBar)
                || (item instanceof BusinessLegal)
                || (item instanceof GasStation)
                || (item instanceof GasSrpFooter));
    }

    /**
     * Reads mSyndicationExtra.code; its only caller checks mSyndicationExtra for null first.
     */
    private void logFacebookEvent(String eventName) {
        FacebookHelper.getInstance(mContext).facebookEventLog(mContext, eventName, mSyndicationExtra.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mSyndicationExtra);
        dest.writeByte((byte) (mShowTopRecommendedBar ? 0x01 : 0x00));
        if (mSrpListItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mSrpListItems);
        }

    }
}
