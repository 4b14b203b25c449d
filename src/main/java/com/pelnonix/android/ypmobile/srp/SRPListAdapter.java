/*
 * Backs the search results list in a RecyclerView: each DataBlob in one list is mapped to a row
 * kind, given a layout and bound to a custom list item view. A scroll listener set up in the
 * constructor watches for the last row coming into view and then either asks the view model for
 * the next page behind a progress row, or, once all available results are downloaded, may add an
 * add-business row; reachListEnd stops it firing again until setSrpListItems or addSrpListItems
 * clears it. Any nonzero error state collapses the list to a single error row. Search ads are
 * requested per row and cached by position once placed. While a list is set, local favorite
 * broadcasts update the matching business in place, and swipe callbacks place calls and close the
 * options of other attached business rows.
 */
package com.pelnonix.android.ypmobile.srp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;
import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.AdMPL;
import com.pelnonix.android.ypmobile.data.AdPMP;
import com.pelnonix.android.ypmobile.data.AdPPC;
import com.pelnonix.android.ypmobile.data.AdSense;
import com.pelnonix.android.ypmobile.data.AddBusiness;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.BusinessLegal;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.GasStation;
import com.pelnonix.android.ypmobile.data.ListProgressBar;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.gas.GasSrpFooter;
import com.pelnonix.android.ypmobile.intent.AddBusinessIntent;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.view.AdSenseListItem;
import com.pelnonix.android.ypmobile.view.AddBusinessListItem;
import com.pelnonix.android.ypmobile.view.BusinessLegalItem;
import com.pelnonix.android.ypmobile.view.GasStationListItem;
import com.pelnonix.android.ypmobile.view.PMPListItem;
import com.pelnonix.android.ypmobile.view.PPCListItem;
import com.pelnonix.android.ypmobile.view.SRPBusinessSwipeListItem;
import com.pelnonix.android.ypmobile.view.SRPErrorStatesView;
import com.pelnonix.android.ypmobile.view.SRPGasAdSwipeListItem;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SRPListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeOptionsView.OnSwipeListener, View.OnClickListener {
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. TYPE_GRAVY has no branch in onCreateViewHolder, so AdMPL rows get the
     * business layout and are bound in the final else branch of onBindViewHolder, where swipe
     * options are turned off for them.
     */
    private static final int TYPE_BUSINESS = 0;
    private static final int TYPE_GRAVY = 1;
    private static final int TYPE_PPC = 2;
    private static final int TYPE_PMP = 3;
    private static final int TYPE_ADSENSE = 4;
    private static final int TYPE_ADD_BUSINESS = 5;
    private static final int TYPE_PROGRESS = 6;
    private static final int TYPE_BUSINESS_LEGAL = 8;
    private static final int TYPE_GAS_STATION = 9;
    private static final int TYPE_ERROR = 10;
    private static final int TYPE_GAS_FOOTER = 11;
    private static final int TYPE_GAS_AD = 12;

    /**
     * setErrorState stores any value. Every nonzero value makes getItemCount return 1 and every
     * row TYPE_ERROR, but onBindViewHolder fills the error view only for these two named states.
     */
    private static final int NO_ERROR = 0;
    private static final int ERROR_STATE_NETWORK = 1;
    private static final int ERROR_STATE_NO_RESULT = 4;

    /**
     * Actions the BusinessUpdateBroadcastReceiver handles; each intent carries a "business"
     * parcelable and may carry a "businessPosition" int.
     */
    private static final String INTENT_FAVORITE_BUSINESS_ADDED = "com.pelnonix.android.FAVORITE_BUSINESS_ADDED";
    private static final String INTENT_FAVORITE_BUSINESS_REMOVED = "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED";

    /**
     * Refreshed from the layout manager on every scroll event, together with totalItemCount.
     */
    private int lastVisibleItem;

    /**
     * The adapter's own list of rows; getAdapterList hands out this same instance, so the view
     * model sees and edits the live rows.
     */
    private List<DataBlob> mSrpListItems = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SRPViewModel mSrpViewModel;
    /**
     * One ListProgressBar instance is reused as the loading row appended at the end for each page
     * request.
     */
    private ListProgressBar mListProgressBar;
    private int mErrorState;
    private int totalItemCount;
    /**
     * With a threshold of 1, loading starts once the last row is visible: with 20 rows, last
     * visible position 19 gives 20 <= 20 and triggers, while 18 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 1;
    /**
     * Set as soon as a trailing row (progress or add-business) is queued, so later scroll events
     * do not queue another; addSrpListItems uses it to know the last row is that trailing row and
     * removes it.
     */
    private boolean reachListEnd;
    private FragmentManager mSupportFragmentManager;
    private BusinessUpdateBroadcastReceiver mBroadcastReceiver;
    /**
     * Keys are adapter positions and values the SearchAdView placed there, so rebinding that
     * position reuses the loaded ad instead of sending another request.
     */
    private Map<Integer, View> adSenseViewItemHashMap = new HashMap<>();
    /**
     * Passed to every business and gas ad swipe item on bind.
     */
    private String mActionType = "";
    /**
     * A gas station row at position p is shown as an ad row when (p + 1) % 7 == 0, so positions 6,
     * 13, 20 and so on.
     */
    private int AD_POSITION = 7;

    /**
     * Paging only works when the RecyclerView already has a LinearLayoutManager at construction
     * time; with any other layout manager no scroll listener is added.
     */
    SRPListAdapter(Context context, RecyclerView recyclerView, SRPViewModel viewModel,
                   FragmentManager supportFragmentManager) {
        mContext = context;
        mRecyclerView = recyclerView;
        mSrpViewModel = viewModel;
        mListProgressBar = new ListProgressBar();
        mSupportFragmentManager = supportFragmentManager;

        //register LinearLayoutManager scroll listener
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Both values are re-read on each scroll so the end check below uses the
                    // current row count and position.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Paging runs only with no error, outside gas searches, when no trailing row
                    // is already queued, and when the list is non-empty with its last row in view.
                    if (mErrorState == NO_ERROR &&
                            !mSrpViewModel.mSearchParameters.isGasSrp() && !reachListEnd &&
                            (totalItemCount != 0 && totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        // Equal counts mean every available result is already in the list, so
                        // there is no next page to ask for.
                        if (mSrpViewModel.mSyndicationExtra.totalDownloaded == mSrpViewModel.mSyndicationExtra.totalAvailable) {
                            // The add-business row is added only for searches that are not top
                            // rated and when the downloaded count is not a multiple of 40: 35 of
                            // 35 adds it, while 40 of 40 adds nothing and leaves reachListEnd
                            // false, so this check repeats on later scrolls.
                            if (!mSrpViewModel.mSearchParameters.isTopRatedSrp && (mSrpViewModel.mSyndicationExtra.totalDownloaded % 40) != 0) {
                                // RecyclerView does not allow adapter changes from inside a scroll
                                // callback, so the row is added in a runnable posted to run
                                // afterwards.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddBusiness addBusiness = new AddBusiness();
                                        mSrpListItems.add(addBusiness);
                                        notifyDataSetChanged();
                                    }
                                });
                                // Set right away rather than in the runnable, so scroll events
                                // that arrive before the runnable runs do not add a second row.
                                reachListEnd = true;
                            }
                        } else {
                            // add progressBar and start next download
                            LocalyticsLogging.getInstance().startTime(1);
                            // The first argument is the download-ads flag that the retry in
                            // onClick takes from mSearchParameters; here it is false.
                            mSrpViewModel.downloadSrpData(false, false);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This progress row stays last until addSrpListItems removes
                                    // it when the next page arrives.
                                    mSrpListItems.add(mListProgressBar);
                                    notifyItemInserted(mSrpListItems.size() - 1);
                                }
                            });
                            reachListEnd = true;
                        }
                    }
                }
            });
        }
        // Created once here but registered only when setSrpListItems runs.
        mBroadcastReceiver = new BusinessUpdateBroadcastReceiver();
    }


    /**
     * Removes broadcast listeners for business update events
     */
    void unRegisterSrpListAdapterBroadcastListeners() {
        // Same unregistering that clearSrpItems does, but the rows are kept.
        unregisterBroadcastListeners();
    }

    /**
     * Used to set new list data for the adapter
     */
    void setSrpListItems(List<DataBlob> dataBlobList) {
        // Replaces all rows without sending any change notification, so the RecyclerView learns of
        // the new rows only through a later notify call.
        mSrpListItems.clear();
        mSrpListItems.addAll(dataBlobList);
        registerBroadcastListeners();
        // Cleared so paging can trigger again for the new list.
        reachListEnd = false;
    }

    /**
     * Used to add new data blobs to the current list data
     */
    void addSrpListItems(List<DataBlob> dataBlobList) {
        // When set, the last row is the trailing progress or add-business row, and it must go
        // before the new page is appended. The removed index equals the size after removal: 21
        // rows with the progress row at 20 become 20 rows and notifyItemRemoved(20). The appended
        // rows themselves are not notified here.
        if (reachListEnd) {
            mSrpListItems.remove(mSrpListItems.size() - 1);
            notifyItemRemoved(mSrpListItems.size());
            reachListEnd = false;
        }
        mSrpListItems.addAll(dataBlobList);
    }

    /**
     * Stops favorite updates, empties the rows and redraws; with no error set the list then shows
     * no rows.
     */
    void clearSrpItems() {
        unregisterBroadcastListeners();
        mSrpListItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Read by getItemCount and getItemViewType, so it changes what the list shows only after the
     * adapter is notified.
     */
    void setErrorState(int errorState) {
        mErrorState = errorState;
    }

    List<DataBlob> getAdapterList() {
        return mSrpListItems;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_business_change_coupon_search_location:
            case R.id.add_business_list_item:
                AddBusinessIntent addBusinessIntent = new AddBusinessIntent(mContext);
                Location location = Data.appSession().getLocation();
                if (location != null) {
                    addBusinessIntent.setCity(location.city);
                    addBusinessIntent.setState(location.state);
                }
                mContext.startActivity(addBusinessIntent);
                SRPLogging.loggingAddBusinessClick(mContext);
                break;
            case R.id.list_footer_tryagain:
                mSrpViewModel.downloadSrpData(mSrpViewModel.mSearchParameters.downloadAds, true);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An error wins over the list contents; with getItemCount returning 1, position 0 is the
        // only row and it is the error row.
        if (mErrorState != NO_ERROR) {
            return TYPE_ERROR;
        } else if (mSrpListItems == null || mSrpListItems.size() <= position || position < 0) {
            // Out-of-range positions give -1, which onCreateViewHolder treats like any unknown
            // type and inflates as a business row.
            return -1;
        } else {
            // The instanceof checks are tried in order and the first match wins; any blob matching
            // none of them is treated as a business and cast to Business in onBindViewHolder.
            DataBlob dataBlob = mSrpListItems.get(position);
            if (dataBlob instanceof ListProgressBar) {
                return TYPE_PROGRESS;
            }else if (dataBlob instanceof AdMPL) {
                return TYPE_GRAVY;
            } else if (dataBlob instanceof AdPMP) {
                return TYPE_PMP;
            } else if (dataBlob instanceof AdPPC) {
                return TYPE_PPC;
            } else if (dataBlob instanceof AdSense) {
                return TYPE_ADSENSE;
            } else if (dataBlob instanceof AddBusiness) {
                return TYPE_ADD_BUSINESS;
            } else if (dataBlob instanceof BusinessLegal) {
                return TYPE_BUSINESS_LEGAL;
            } else if (dataBlob instanceof GasStation) {
                // Every seventh position among gas station rows becomes an ad row: position 6
                // gives 7 % 7 == 0, so TYPE_GAS_AD.
                if ((position + 1) % AD_POSITION == 0) {
                    return TYPE_GAS_AD;
                } else {
                    return TYPE_GAS_STATION;
                }
            } else if (dataBlob instanceof GasSrpFooter) {
                return TYPE_GAS_FOOTER;
            } else {
                return TYPE_BUSINESS;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each known type inflates its own layout; any other value, including TYPE_GRAVY and -1,
        // falls through to the business layout at the end.
        if (viewType == TYPE_PROGRESS) {
            View inflatedView = inflateView(parent, R.layout.view_progress_loader);
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(inflatedView);
            // Indeterminate, since the row only shows that a page is loading and not how far along
            // it is.
            progressViewHolder.progressBar.setIndeterminate(true);
            return progressViewHolder;
        } else if (viewType == TYPE_PMP) {
            View pmpInflatedView = inflateView(parent, R.layout.listitem_srp_pmp);
            return new PmpViewHolder(pmpInflatedView);
        } else if (viewType == TYPE_PPC) {
            View ppcInflatedView = inflateView(parent, R.layout.listitem_srp_ppc);
            return new PpcViewHolder(ppcInflatedView);
        } else if (viewType == TYPE_ADSENSE) {
            View adSenseInflatedView = inflateView(parent, R.layout.listitem_srp_adsense);
            return new AdSenseViewHolder(adSenseInflatedView);
        } else if (viewType == TYPE_ADD_BUSINESS) {
            View addBusinessInflatedView = inflateView(parent, R.layout.listitem_srp_add_business);
            return new AddBusinessViewHolder(addBusinessInflatedView);
        } else if (viewType == TYPE_BUSINESS_LEGAL) {
            View legalBusinessInflatedView = inflateView(parent, R.layout.listitem_srp_legal_disclaimer);
            return new LegalBusinessViewHolder(legalBusinessInflatedView);
        }  else if (viewType == TYPE_GAS_STATION) {
            View inflatedView = inflateView(parent, R.layout.listitem_srp_gas);
            return new GasViewHolder(inflatedView);
        } else if (viewType == TYPE_GAS_FOOTER) {
            View inflatedView = inflateView(parent, R.layout.listitem_srp_gas_footer);
            return new GasFooterViewHolder(inflatedView);
        } else if (viewType == TYPE_ERROR) {
            View inflatedView = inflateView(parent, R.layout.listitem_srp_error);
            return new ErrorStateViewHolder(inflatedView);
        } else if (viewType == TYPE_GAS_AD) {
            View inflatedView = inflateView(parent, R.layout.listitem_srp_gas_ad);
            return new GasAdViewHolder(inflatedView);
        } else {
            // The default business row also serves the TYPE_GRAVY rows.
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_srp_business, parent, false);
            return new BusinessViewHolder(inflatedView);
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches item views itself.
     */
    private View inflateView(ViewGroup parent, int viewId) {
        return LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, so it follows the current error state and
        // list contents.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_PROGRESS) {
            ((ProgressViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
        } else if (itemViewType == TYPE_PMP) {
            ((PmpViewHolder)holder).pmpListItem.setData((AdPMP) mSrpListItems.get(position));
        } else if (itemViewType == TYPE_PPC) {
            ((PpcViewHolder)holder).ppcListItem.setData((AdPPC) mSrpListItems.get(position), position);
        } else if (itemViewType == TYPE_ADSENSE) {
            // Initializing the  Google SearchAdView
            final AdSenseViewHolder adSenseViewHolder = (AdSenseViewHolder) holder;
            // The AdSense row data supplies the query term and the impression used for logging.
            final AdSense adSense = (AdSense) mSrpListItems.get(position);

            // A new SearchAdView and request are built on each bind; they are used only when no
            // cached view exists for this position.
            final SearchAdView searchAdView = new SearchAdView(mContext);
            searchAdView.setAdSize(AdSize.SEARCH);

            // Both the ad unit id and the style id come from string resources.
            searchAdView.setAdUnitId(mContext.getString(R.string.google_adsense_client_id));
            DynamicHeightSearchAdRequest.Builder adRequestBuilder = new DynamicHeightSearchAdRequest.Builder();
            adRequestBuilder.setQuery(adSense.googleQueryTerm);//Query is set here
            adRequestBuilder.setNumber(1); //1 Adunit
            adRequestBuilder.setAdvancedOptionValue("csa_styleId", mContext.getString(R.string.google_adsense_style_id)); //Style Id
            // The personalized-ads option is the string form of the user's CCPA sharing setting.
            adRequestBuilder.setAdvancedOptionValue("csa_personalizedAds", String.format("%s", Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get())); //Setting personalized ads option
            adRequestBuilder.setAdTest(false);//Production ad mode

            //using hashMap to check if the google ad for this index is loaded.
            //If loaded add that view directly to avoid multiple calls to server in case of successful ad loads.
            if (adSenseViewItemHashMap.size() > 0 && adSenseViewItemHashMap.containsKey(position)) {
                adSenseViewHolder.adSenseListItem.mLinearLayout.removeAllViews();
                View adsenseView = adSenseViewItemHashMap.get(position);
                // A View can have only one parent and addView throws if it already has one, so the
                // cached ad is first taken out of any earlier row.
                if (adsenseView.getParent() != null) {
                    ((ViewGroup) adsenseView.getParent()).removeView(adsenseView);
                }
                adSenseViewHolder.adSenseListItem.mLinearLayout.addView(adsenseView);
            } else {
                // Results come back through this listener; a load is counted and placed, a failure
                // shrinks the row.
                searchAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Logging needs the impression's request id, so loads with no impression
                        // or an empty id are not logged.
                        if (adSense != null
                                && adSense.impression != null
                                && !TextUtils.isEmpty(adSense.impression.requestId)) {
                            //log the AdSense search
                            SRPLogging.adSenseSearch(mContext,
                                    adSense,
                                    adSense.impression.requestId,
                                    mSrpViewModel.getCurrentPageNumber(),
                                    position,
                                    mSrpViewModel.mSyndicationExtra);
                        }

                        // The view change is posted to the item view so it runs on the UI thread.
                        // The view is cached only after it is placed, and only placed while the
                        // holder still shows this position.
                        adSenseViewHolder.adSenseListItem.post(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been rebound to another position while the
                                // ad loaded; then the ad is dropped and not cached, so the next
                                // bind of this position requests again.
                                if (adSenseViewHolder.getAdapterPosition() != position) {
                                    return;
                                }
                                adSenseViewHolder.adSenseListItem.mLinearLayout.removeAllViews();
                                adSenseViewHolder.adSenseListItem.mLinearLayout.addView(searchAdView);

                                // Cached only once placed, so the cache holds only ads that loaded
                                // and were shown.
                                adSenseViewItemHashMap.put(position, searchAdView);
                            }
                        });
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Counted as an ad click when the ad sends the user out of the app.
                        SRPLogging.loggingAdsenseClick(mContext, adSense);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handled through the holder currently showing this position, which may
                        // not be the one bound here.
                        onGoogleAdFailedToLoad(position);
                    }
                });

                // Starts the request; the outcome arrives later through the listener above.
                searchAdView.loadAd(adRequestBuilder.build());
            }
        } else if (itemViewType == TYPE_BUSINESS_LEGAL) {
            ((LegalBusinessViewHolder)holder).businessLegalItem.setData(mSrpViewModel.mSearchParameters.searchTerm);
        } else if (itemViewType == TYPE_ADD_BUSINESS) {
            ((AddBusinessViewHolder)holder).addBusinessListItem.setOnClickListener(this);
        } else if (itemViewType == TYPE_GAS_STATION) {
            // Gas rows are bound with the session's gas result and the user's chosen gas grade.
            GasViewHolder gasHolder = (GasViewHolder) holder;
            GasStation gasStation = (GasStation) mSrpListItems.get(position);
            gasHolder.gasStationListItem.setData(Data.srpSession().getGasResult(), gasStation, Data.userSettings().gasGrade().get(), false);
        } else if (itemViewType == TYPE_GAS_FOOTER) {
            GasFooterViewHolder footerHolder = (GasFooterViewHolder) holder;

            // The footer legend is four spans, each colored over its whole piece, so "GREAT" and
            // "GOOD" are colored and the text after each is dark.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

            SpannableString great = new SpannableString("GREAT");
            great.setSpan(new ForegroundColorSpan(Color.parseColor("#689F38")), 0, great.length(), 0);
            stringBuilder.append(great);
            SpannableString topTwenty = new SpannableString(" = top 20% | ");
            topTwenty.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, topTwenty.length(), 0);
            stringBuilder.append(topTwenty);

            SpannableString good = new SpannableString("GOOD");
            good.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAE00")), 0, good.length(), 0);
            stringBuilder.append(good);
            SpannableString topFifty = new SpannableString(" = top 50%");
            topFifty.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, topFifty.length(), 0);
            stringBuilder.append(topFifty);

            // SPANNABLE keeps the color spans on the text in the view.
            footerHolder.gasLabelText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        } else if (itemViewType == TYPE_ERROR) {
            // Both handled states set click listeners that lead to onClick; any other nonzero
            // error state leaves the error view as it was.
            final ErrorStateViewHolder errorStateHolder = (ErrorStateViewHolder) holder;

            if (mErrorState == ERROR_STATE_NETWORK) {
                errorStateHolder.srpErrorStatesView.showSrpNetworkErrorView(mSrpViewModel, this);
                errorStateHolder.srpErrorStatesView.setClickListeners(this);
            } else if (mErrorState == ERROR_STATE_NO_RESULT) {
                errorStateHolder.srpErrorStatesView.showSrpNoResultView(false, mSrpViewModel.mSearchParameters.isGasSrp());
                errorStateHolder.srpErrorStatesView.setClickListeners(this);
            }
        } else if(itemViewType == TYPE_GAS_AD) {
            // Gas ad rows hold GasStation data but are bound through a swipe item, with this
            // adapter as the swipe listener.
            GasAdViewHolder gasAdViewHolder = (GasAdViewHolder) holder;
            GasStation gasStation = (GasStation) mSrpListItems.get(position);
            gasAdViewHolder.srpGasAdSwipeListItem.setData(gasStation, mActionType, position);
            gasAdViewHolder.srpGasAdSwipeListItem.setOnSwipeListener(this);
            // Holders are reused, so any swipe left open by an earlier row is reset.
            gasAdViewHolder.srpGasAdSwipeListItem.resetSwipedOpen();
        }else {
            // Handles both TYPE_BUSINESS and TYPE_GRAVY; only TYPE_GRAVY has its swipe options
            // turned off.
            BusinessViewHolder businessViewHolder = (BusinessViewHolder) holder;
            Business business = (Business) mSrpListItems.get(position);
            businessViewHolder.businessSwipeListItem.setData(business, mActionType, position);
            businessViewHolder.businessSwipeListItem.setMenuSearch(mSrpViewModel.mSearchParameters.isMenuSearch);
            businessViewHolder.businessSwipeListItem.setSearchTerm(mSrpViewModel.mSearchParameters.searchTerm);
            businessViewHolder.businessSwipeListItem.setOptionsEnabled(itemViewType != TYPE_GRAVY);
            // Swipe-to-call is offered only when the business has a phone number and the device
            // has telephony.
            businessViewHolder.businessSwipeListItem.setCallEnabled(business.phone != null && AppUtil.isTelephonyServiceEnabled(mContext));
            businessViewHolder.businessSwipeListItem.setSupportFragmentManager(mSupportFragmentManager);
            businessViewHolder.businessSwipeListItem.setOnSwipeListener(this);
            // The position stored as a tag is how onSwipeCall finds the business for the swiped
            // view.
            businessViewHolder.businessSwipeListItem.setTag(position);
            // Clears any swipe state the reused view kept from its previous row.
            businessViewHolder.businessSwipeListItem.resetSwipedOpen();


        }
    }

    /**
     * Finds the holder now showing the position; if that row is not attached or is not an AdSense
     * row, nothing changes. mContext must be an Activity for the cast used to run on the UI
     * thread.
     */
    public void onGoogleAdFailedToLoad(int position) {
        final RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof AdSenseViewHolder) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AdSenseViewHolder) viewHolder).adSenseListItem.compressAd();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With any error state one row is shown; otherwise there is one row per list item.
        if (mErrorState != NO_ERROR) {
            return 1;
        } else {
            return mSrpListItems.size();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the reference pointing at the RecyclerView this adapter is attached to, which
        // onGoogleAdFailedToLoad and closeOtherSwipeViews use.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onSwipeCall(View v) {
        // The view's tag holds the position set in onBindViewHolder; the row there must be a
        // Business and the view an SRPBusinessSwipeListItem. The call is started, then call
        // tracking is uploaded and the swipe call is logged twice.
        Business business = (Business) mSrpListItems.get((Integer) v.getTag());
        mContext.startActivity(AppUtil.getPhoneCallIntent(business.phone));
        ((SRPBusinessSwipeListItem)v).getSrpViewImpl().runTaskUploadCallTracking(business);
        SRPLogging.loggingSwipeToCall(mContext, business);
        FirebaseAnalyticsHelper.getInstance(mContext).eventCallBusiness(business, business.distance, "Swipe");
    }

    @Override
    public void onSwipeOptions(View v, boolean isOpen) {
        // Only opening a row closes the others; closing one changes nothing else.
        if (isOpen) {
            closeOtherSwipeViews(v);
        }
    }

    @Override
    public void onSwipeDismiss(View v) {
    }

    /**
     * Walks only the child views attached right now, skips those whose holder is missing or not a
     * BusinessViewHolder (gas ad rows included), and closes the options and the call demo of every
     * business row except v.
     */
    private void closeOtherSwipeViews(View v) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) == null) {
                continue;
            }
            if (!(mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) instanceof BusinessViewHolder)) {
                continue;
            }
            SwipeOptionsView swipeView = ((BusinessViewHolder) mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i))).businessSwipeListItem;
            if (swipeView != v) {
                if (swipeView.isOptionsOpen()) {
                    swipeView.setOptionsOpen(false, true);
                }
                if (swipeView.isCallOpenForDemo()) {
                    swipeView.setCallDemoOpen(false);
                }
            }
        }
    }

    /**
     * Listens for favorite added and removed actions through LocalBroadcastManager, so only
     * broadcasts from within the app arrive.
     */
    private void registerBroadcastListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_FAVORITE_BUSINESS_ADDED);
        intentFilter.addAction(INTENT_FAVORITE_BUSINESS_REMOVED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastListeners() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * A valid position returns the row there if it is a Business, else null. Position -1 or past
     * the end searches the business listings for the first one whose impression ypId matches the
     * given business, and returns null when none matches or the given business has no ypId.
     */
    private Business getMatchingBusinessFromPosition(Business paramBusiness, int position) {
        if ((position == -1) || (position >= getAdapterList().size())) {
            if ((paramBusiness != null) && (paramBusiness.impression != null) && (!TextUtils.isEmpty(paramBusiness.impression.ypId))) {
                for (DataBlob dataBlob: getAdapterList()) {
                    if (mSrpViewModel.isBusinessListing(dataBlob)
                            && !(dataBlob instanceof GasSrpFooter)) {
                        Business adapterBusiness = (Business)dataBlob;
                        if ((adapterBusiness != null) && (adapterBusiness.impression != null)) {
                            if (paramBusiness.impression.ypId.equals(adapterBusiness.impression.ypId)) {
                                return adapterBusiness;
                            }
                        }
                    }
                }
                return null;
            }

        } else {
            DataBlob dataBlob = getAdapterList().get(position);
            if ((dataBlob instanceof Business)) {
                Business adapterBusiness = (Business)dataBlob;
                return adapterBusiness;
            }
        }
        return null;
    }

    /**
     * Copies only the favorite flag and collections onto the list's own instance. With position -1
     * or a position past the end the row is unknown, so the whole list is refreshed.
     */
    private void updateBusiness(Business paramBusiness, int position, boolean inMyBook) {
        Business localBusiness = getMatchingBusinessFromPosition(paramBusiness, position);
        if (localBusiness != null) {
            localBusiness.inMyBook = inMyBook;
            // The collections reference is taken from the broadcast business as is.
            localBusiness.collections = paramBusiness.collections;
            // With a valid position only that row is redrawn; otherwise the row was found by ypId
            // and its position is unknown, so the whole list is redrawn.
            if (position != -1 && position < getAdapterList().size()) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Each view holder looks up its custom child view once, at creation, so binding does no view
     * lookups.
     */
    public static class BusinessViewHolder extends RecyclerView.ViewHolder {
        SRPBusinessSwipeListItem businessSwipeListItem;
        BusinessViewHolder(View itemView) {
            super(itemView);
            businessSwipeListItem = (SRPBusinessSwipeListItem) itemView.findViewById(R.id.business_swipe_view);
        }
    }

    public static class GasAdViewHolder extends RecyclerView.ViewHolder {
        SRPGasAdSwipeListItem srpGasAdSwipeListItem;
        GasAdViewHolder(View itemView) {
            super(itemView);
            srpGasAdSwipeListItem = (SRPGasAdSwipeListItem) itemView.findViewById(R.id.gas_ad_swipe_view);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_loader);
        }
    }

    public static class ErrorStateViewHolder extends RecyclerView.ViewHolder {
        SRPErrorStatesView srpErrorStatesView;
        ErrorStateViewHolder(View itemView) {
            super(itemView);
            srpErrorStatesView = (SRPErrorStatesView) itemView.findViewById(R.id.srp_error_state_view);
        }
    }

    public static class GasViewHolder extends RecyclerView.ViewHolder {
        GasStationListItem gasStationListItem;
        GasViewHolder(View itemView) {
            super(itemView);
            gasStationListItem = (GasStationListItem) itemView.findViewById(R.id.gas_list_item);
        }
    }

    public static class GasFooterViewHolder extends RecyclerView.ViewHolder {
        TextView gasLabelText;
        GasFooterViewHolder(View itemView) {
            super(itemView);
            gasLabelText = (TextView) itemView.findViewById(R.id.label_great_good);
        }
    }

    public static class AdSenseViewHolder extends RecyclerView.ViewHolder {
        AdSenseListItem adSenseListItem;
        AdSenseViewHolder(View itemView) {
            super(itemView);
            adSenseListItem = (AdSenseListItem) itemView.findViewById(R.id.adsense_list_item);
        }
    }

    public static class PmpViewHolder extends RecyclerView.ViewHolder {
        PMPListItem pmpListItem;
        PmpViewHolder(View itemView) {
            super(itemView);
            pmpListItem = (PMPListItem) itemView.findViewById(R.id.pmp_list_item);
        }
    }

    public static class PpcViewHolder extends RecyclerView.ViewHolder {
        PPCListItem ppcListItem;
        PpcViewHolder(View itemView) {
            super(itemView);
            ppcListItem = (PPCListItem) itemView.findViewById(R.id.ppc_list_item);
        }
    }

    public static class AddBusinessViewHolder extends RecyclerView.ViewHolder {
        AddBusinessListItem addBusinessListItem;
        AddBusinessViewHolder(View itemView) {
            super(itemView);
            addBusinessListItem = (AddBusinessListItem) itemView.findViewById(R.id.add_business_list_item);
        }
    }

    public static class LegalBusinessViewHolder extends RecyclerView.ViewHolder {
        BusinessLegalItem businessLegalItem;
        LegalBusinessViewHolder(View itemView) {
            super(itemView);
            businessLegalItem = (BusinessLegalItem) itemView.findViewById(R.id.business_legal_list_item);
        }
    }

    /**
     * Reads the business and position from the intent, with -1 when no position is sent so the
     * match is made by ypId, then applies the change on the UI thread through the Activity that
     * mContext must be.
     */
    private class BusinessUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final Business updateBusiness = (Business) intent.getParcelableExtra("business");
            final int businessPosition = intent.getIntExtra("businessPosition", -1);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (INTENT_FAVORITE_BUSINESS_ADDED.equals(action)) {
                        updateBusiness(updateBusiness, businessPosition, true);
                    } else if (INTENT_FAVORITE_BUSINESS_REMOVED.equals(action)) {
                        updateBusiness(updateBusiness, businessPosition, false);
                    }
                }
            });
        }
    }

}
