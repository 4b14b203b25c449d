/*
 * Shows a paged list of coupon search results for one search term, plus a featured-deals group for
 * the term All. When a location is known, onCreateView queues work by task id, dispatched in
 * runTask. The search offsets by the coupons already listed and hands its result, the featured
 * group and any error to onCouponsDownloaded. For All, the first page polls until the separate
 * featured download stores a group or an error. Reaching the list end requests the next page
 * behind a progress row, guarded by mProgressBarShowing; impression logging waits on
 * mSendWhenDataDownloaded until coupons exist.
 */
package com.pelnonix.android.ypmobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.coupon.CouponSRPActivity;
import com.pelnonix.android.ypmobile.coupon.CouponsListAdapter;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.CouponFeaturesGroup;
import com.pelnonix.android.ypmobile.data.CouponsSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.ListProgressBar;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.intent.CouponSearchIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.CouponFeaturesDealsTask;
import com.pelnonix.android.ypmobile.task.CouponsSearchTask;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.view.SRPErrorStatesView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class CouponFragment extends YPFragment implements View.OnClickListener {

    /**
     * Task ids given to execBG and execUI and routed through runTask. TASK_WAIT_FOR_DOWNLOAD keeps
     * queuing itself until the featured download has finished.
     */
    private static final int TASK_DO_COUPONS_SEARCH = 1;
    private static final int TASK_DOWNLOAD_DONE = 2;
    private static final int TASK_COUPON_FEATURES_DEALS = 3;
    private static final int TASK_WAIT_FOR_DOWNLOAD = 4;

    private ImageView bookProgressView;

    private CouponFeaturesGroup mFeaturedCoupons;
    private LinearLayout mLoadingProgressBar;
    private CouponsListAdapter mCouponListAdapter;
    private Context mContext;
    private View mView;
    private String mSearchTerm;
    private CouponsSearchResult mCouponsSearchResult;
    /**
     * Server-reported total from syndicationExtra. handleScroll stops asking for pages once the
     * list's item count reaches it.
     */
    private int mTotalAvailable;
    /**
     * True from the start of a next-page request until its result is handled. While set, it blocks
     * further paging and skips the featured wait, and it tells onCouponsDownloaded to remove the
     * progress row and append.
     */
    private boolean mProgressBarShowing;
    public boolean mIsCategorySearch;
    private String m_ypRequestId;
    /**
     * Set when an impression was asked for before any coupons were listed. The next first-page
     * download logs those coupons and clears it.
     */
    private boolean mSendWhenDataDownloaded;

    /**
     * Retry from the network error view reruns only the coupon search, not the featured download.
     */
    View.OnClickListener networkErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            execBG(TASK_DO_COUPONS_SEARCH);
        }
    };

    /**
     * Set to misc when the featured download throws. Together with mFeaturedCoupons, it is what
     * waitForDownloadToFinish polls for.
     */
    private String mFeaturedCouponsErrMsg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity. onClick casts it to YPContainerActivity or CouponSRPActivity, so
        // the host must be the type each button expects.
        Context mContext = getActivity();
        this.mContext = mContext;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be present. The searchTerm, isCategoryTerm and bizRequestId values feed
        // every later search request.
        Bundle bundle = getArguments();
        mSearchTerm = bundle.getString("searchTerm");
        mIsCategorySearch = bundle.getBoolean("isCategoryTerm");
        m_ypRequestId = bundle.getString("bizRequestId");

        mView = inflater.inflate(R.layout.fragment_coupons, container, false);
        mLoadingProgressBar = mView.findViewById(R.id.loading_progressbar);
        bookProgressView = mView.findViewById(R.id.book_progress_view);
        RecyclerView couponListView =
                (RecyclerView) mView.findViewById(R.id.coupon_srp_list_result);
        couponListView.setLayoutManager(new LinearLayoutManager(mContext));
        couponListView.setHasFixedSize(true);
        mCouponListAdapter = new CouponsListAdapter(mContext, mSearchTerm, mIsCategorySearch);
        couponListView.setAdapter(mCouponListAdapter);

        couponListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleScroll(recyclerView);
            }
        });

        // Without a location nothing is queued and the loading bar stays hidden. For All, the
        // featured download is queued before the search, so the search's wait has a download to
        // wait for.
        if (Data.appSession().getLocation() != null) {
            if (mSearchTerm != null && mSearchTerm.equals("All")) {
                //Get Featured results
                execBG(TASK_COUPON_FEATURES_DEALS);
            }
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .asGif()
                    .load(R.raw.book_progress)
                    .into(bookProgressView);
            execBG(TASK_DO_COUPONS_SEARCH);
        }

        return mView;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            logImpression();
        }
    }

    private void handleScroll(RecyclerView recyclerView) {
        LinearLayoutManager mLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        int pastVisibleItems = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        // Fires when no page is loading, the list is non-empty and the last item is visible; e.g.
        // 10 items with position 9 visible gives 10 <= 10. A request goes out only while fewer
        // than mTotalAvailable items are listed, e.g. 10 of 35.
        if (!mProgressBarShowing && totalItemCount != 0 && totalItemCount <= (pastVisibleItems + 1)) {//load data when scrolling down
            if (totalItemCount < mTotalAvailable) {
                // The progress row is added in a posted runnable because RecyclerView rejects
                // adapter changes inside a scroll callback. The flag is set at once, so later
                // scroll events cannot queue a second request first.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mCouponListAdapter.addProgressView(new ListProgressBar());
                        mCouponListAdapter.notifyItemInserted(mCouponListAdapter.getItemCount() - 1);
                    }
                });
                mProgressBarShowing = true;
                execBG(TASK_DO_COUPONS_SEARCH);
            }
        }
    }

    private void loggingTabClickImpression(BusinessCoupon[] bookBusinesses) {
        Bundle extras = new Bundle();
        extras.putParcelableArray("coupons", bookBusinesses);
        Log.ypcstImpression(mContext, extras);
    }


    public void logImpression() {

        // Before onCreateView creates the adapter there is nothing to log, so the impression is
        // left for the first download.
        if (mCouponListAdapter == null) {
            mSendWhenDataDownloaded = true;
            return;
        }

        ArrayList<DataBlob> couponList = mCouponListAdapter.getCouponList();

        mSendWhenDataDownloaded = false;

        // An empty list also defers the impression. Otherwise the listed items are converted to a
        // coupon array and logged now.
        if (couponList.size() > 0) {
            BusinessCoupon[] bookBusinesses = mCouponListAdapter.addCouponDealsToList(couponList);
            loggingTabClickImpression(bookBusinesses);
        } else {
            mSendWhenDataDownloaded = true;
        }
    }


    private void showNoResultMessage() {
        SRPErrorStatesView emptyStateView =
                (SRPErrorStatesView) mView.findViewById(R.id.coupon_error_state_view);
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.showCouponNoResultView(mSearchTerm);
        emptyStateView.setClickListeners(this);
    }

    private void showNetworkError() {
        SRPErrorStatesView emptyStateView =
                (SRPErrorStatesView) mView.findViewById(R.id.coupon_error_state_view);
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.showSrpNetworkErrorView(null, networkErrorListener);
    }

    /**
     * args are, in order: the search result, the featured group (null unless the term is All) and
     * an error string.
     */
    private void onCouponsDownloaded(Object... args) {
        ImageLoadingUtil.getInstance().clearGlideImage(mContext, bookProgressView);
        mLoadingProgressBar.setVisibility(View.GONE);
        CouponsSearchResult couponsSearchResult = (CouponsSearchResult) args[0];
        CouponFeaturesGroup couponFeaturesGroup = (CouponFeaturesGroup) args[1];
        String err = (String) args[2];
        // downloadCouponsSerp sets only network or misc, so any error it reports shows the network
        // view with its retry listener, and the list is left unchanged.
        if (err != null) {
            if (err.equals("network") || err.equals("misc")) {
                showNetworkError();
            }
            return;
        }
        // A null result or null coupon list shows the no-result view instead.
        if (couponsSearchResult != null && couponsSearchResult.coupons != null) {
            mTotalAvailable = couponsSearchResult.syndicationExtra.totalAvailable;
            int notifyItemInsertStart = 0;
            // On a next page the progress row is removed first. The count after removal equals the
            // row's old position: 10 coupons plus the row at 10 leaves 10, so
            // notifyItemRemoved(10) fires and new items are announced from 10.
            if (mProgressBarShowing) {
                mProgressBarShowing = false;
                mCouponListAdapter.removeProgressView();
                notifyItemInsertStart = mCouponListAdapter.getItemCount();
                mCouponListAdapter.notifyItemRemoved(notifyItemInsertStart);
            } else {
                // On a first page, a deferred impression is logged with this page's coupons.
                if (mSendWhenDataDownloaded) {
                    BusinessCoupon[] bookBusinesses = couponsSearchResult.coupons.toArray(
                            new BusinessCoupon[couponsSearchResult.coupons.size()]);
                    loggingTabClickImpression(bookBusinesses);
                    mSendWhenDataDownloaded = false;
                }
            }

            mCouponListAdapter.setCouponList(couponsSearchResult.coupons);
            if (couponFeaturesGroup != null && couponFeaturesGroup.coupons != null
                    && couponFeaturesGroup.coupons.length > 0) {
                mCouponListAdapter.addDealsList(couponFeaturesGroup);
                // Clearing the stored group stops later page requests, which pass mFeaturedCoupons
                // along, from adding the deals again.
                mFeaturedCoupons = null;
            }
            // Zero marks a first load and refreshes the whole list. Otherwise only the range from
            // the old end to the new item count is announced as inserted.
            if (notifyItemInsertStart == 0) {
                mCouponListAdapter.notifyDataSetChanged();
            } else {
                int changedItems = mCouponListAdapter.getItemCount() - notifyItemInsertStart;
                mCouponListAdapter.notifyItemRangeInserted(notifyItemInsertStart, changedItems);
            }

        } else {
            showNoResultMessage();
        }
    }

    private void waitForDownloadToFinish() {
        // Polls every 100ms for up to 500ms. Once a featured group or its error is stored, it
        // passes the parked search result and the group (null after a failure) on with no error.
        // Otherwise it queues itself again, so a group arriving after 1.2s is caught in the third
        // round.
        long endTime = System.currentTimeMillis() + 500;  // Wait 500ms
        try {
            while (System.currentTimeMillis() < endTime) {
                Thread.sleep(100);
                if (mFeaturedCoupons != null || mFeaturedCouponsErrMsg != null) {
                    execUI(TASK_DOWNLOAD_DONE, mCouponsSearchResult, mFeaturedCoupons, null);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Featured coupons not ready yet, keep waiting
        execBG(TASK_WAIT_FOR_DOWNLOAD);
    }

    private void downloadFeaturedCoupons() {
        CouponFeaturesDealsTask task = new CouponFeaturesDealsTask(mContext);
        task.setRequestId(m_ypRequestId);
        task.setLocation(Data.appSession().getLocation());
        // The error is reset before the request so a misc value from an earlier run cannot end the
        // wait early. A failure is never shown to the user; it only lets the search result through
        // without deals.
        mFeaturedCouponsErrMsg = null;
        try {
            mFeaturedCoupons = task.execute();
        } catch (Exception e) {
            mFeaturedCouponsErrMsg = "misc";
            mFeaturedCoupons = null;
            e.printStackTrace();
        }
    }
    private void downloadCouponsSerp() {
        String err = null;
        Location loc = Data.appSession().getLocation();
        CouponsSearchResult cResult = null;
        // With no location or no term, nothing is requested and no TASK_DOWNLOAD_DONE is posted.
        if (loc != null && mSearchTerm != null) {
            CouponsSearchTask couponsSearchTask = new CouponsSearchTask(mContext);
            couponsSearchTask.setRequestId(m_ypRequestId);
            couponsSearchTask.setSearchTerm(mSearchTerm, mIsCategorySearch);

            // Only non-category terms are stored as the last non-category search term.
            if (!mIsCategorySearch) {
                Data.srpSession().setCouponsNonCategoryLastSearchTerm(mSearchTerm);
            }

            couponsSearchTask.setLatitude(loc.latitude);
            couponsSearchTask.setLongitude(loc.longitude);

            // The offset is the number of coupons already in the adapter. A phone with 10 loaded
            // asks from offset 10 with limit 10, while tablets page by 20.
            int offset = mCouponListAdapter.getCouponListSize();
            couponsSearchTask.setOffset(offset);

            if (isTabletDevice()) {
                couponsSearchTask.setLimit(20);
            } else {
                couponsSearchTask.setLimit(10);
            }
            // UnknownHostException maps to network and any other exception to misc; either way
            // cResult stays null.
            try {
                cResult = couponsSearchTask.execute();
            } catch (UnknownHostException e) {
                err = "network";
            } catch (Exception e) {
                err = "misc";
                e.printStackTrace();
            }

            if (mSearchTerm.equals("All")) {
                // For All, only an error-free first page whose featured group has not arrived is
                // parked in mCouponsSearchResult for the waiter. Paging results and failures are
                // posted at once with whatever featured group is stored.
                if (mFeaturedCoupons == null && err == null && !mProgressBarShowing) {
                    mCouponsSearchResult = cResult;
                    // Wait for the featured download to finish before proceeding to execUI
                    execBG(TASK_WAIT_FOR_DOWNLOAD);
                } else {
                    execUI(TASK_DOWNLOAD_DONE, cResult, mFeaturedCoupons, err);
                }
            } else {
                execUI(TASK_DOWNLOAD_DONE, cResult, null, err);
            }
        }
    }

    private boolean isTabletDevice() {
        // The masked size bits are compared with >=, so both LARGE and XLARGE screens count as
        // tablets.
        int screenLayout = getContext().getResources().getConfiguration().screenLayout;
        // Try to see if we're on a tablet
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    public void runTask(int taskType, Object... args) {
        switch (taskType) {
            case TASK_COUPON_FEATURES_DEALS:
                downloadFeaturedCoupons();
                break;
            case TASK_DO_COUPONS_SEARCH:
                downloadCouponsSerp();
                break;
            case TASK_DOWNLOAD_DONE:
                onCouponsDownloaded(args);
                break;
            case TASK_WAIT_FOR_DOWNLOAD:
                waitForDownloadToFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the no-result view's buttons, registered through setClickListeners(this). One
        // opens the coupon search screen with loc set to true; the other switches the host
        // activity to the All category.
        switch (v.getId()) {
            case R.id.add_business_change_coupon_search_location:
                Intent intentCouponLocation = new CouponSearchIntent(mContext);
                intentCouponLocation.putExtra("loc", true);
                ((YPContainerActivity) mContext).startActivityWithAnimation(intentCouponLocation);
                break;
            case R.id.add_business_title_find_coupons_near_you:
                CouponSRPActivity activity = (CouponSRPActivity) mContext;
                activity.changeToAllCategory();
                break;
        }
    }
}
