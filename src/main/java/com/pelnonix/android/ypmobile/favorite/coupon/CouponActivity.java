/*
 * Pages the saved coupons into a RecyclerView, with runTask dispatching each task id. loadNextPage
 * sets mLoading and posts TASK_LOAD_COUPONS with the current offset through execBG.
 * runTaskLoadCoupons fetches one page and posts the rows, the total and an optional error back
 * through execUI as TASK_SHOW_COUPONS, which appends the rows and updates the counters. A swipe
 * lowers both counters at once and posts TASK_DELETE_COUPONS to remove the coupon on the server. A
 * return with request code 0 clears the list and starts again at offset 0.
 */
package com.pelnonix.android.ypmobile.favorite.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCouponsDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCouponsGetTask;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All coupons saved in MyBook ("View all" on the MyBook screen), newest first, a page of 10 at a
 * time. A coupon is removed by swiping its row; tapping one opens the coupon detail.
 */
public class CouponActivity extends YPContainerActivity {

    /**
     * Load does the network fetch, show updates the views, and delete removes coupons from MyBook.
     */
    private static final int TASK_LOAD_COUPONS = 1;
    private static final int TASK_SHOW_COUPONS = 2;
    private static final int TASK_DELETE_COUPONS = 3;

    /**
     * Rows asked for per fetch; the offset advances by the rows actually returned, not by this
     * value.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;
    private AllCouponAdapter mAdapter;
    /**
     * mLoadedCount is the offset of the next page. mTotalCount is the server's total_count: -1
     * when it is missing or the fetch failed before it was read, and 0 before the first reply, and
     * both of these stop the scroll listener from paging.
     */
    private int mLoadedCount;
    private int mTotalCount;
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybook_coupons);
        getActionBarToolbar();
        enableToolbarBackArrowButton(R.string.saved_coupons_title);

        mRecyclerView = (RecyclerView) findViewById(R.id.mybook_coupons_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AllCouponAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for once the last row is visible.
                if (!mLoading && mLoadedCount < mTotalCount
                        && layoutManager.findLastVisibleItemPosition() + 1 >= mAdapter.getItemCount()) {
                    // For example, with 10 rows loaded of 25 the last visible position 9 gives 9 +
                    // 1 >= 10, so offset 10 is fetched; once 25 rows are loaded, 25 < 25 fails and
                    // scrolling fetches nothing more.
                    loadNextPage();
                }
            }
        });

        loadNextPage();
    }

    private void loadNextPage() {
        // Set before the fetch so scroll events during it do not ask for the same offset again;
        // runTaskShowCoupons clears it.
        mLoading = true;
        findViewById(R.id.mybook_coupons_loading).setVisibility(View.VISIBLE);
        execBG(TASK_LOAD_COUPONS, mLoadedCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A coupon may have been removed on the detail screen, so the list is loaded again.
        if (requestCode == 0) {
            // Both counters are reset so the reload starts at offset 0 into an empty adapter.
            mAdapter.clear();
            mLoadedCount = 0;
            mTotalCount = 0;
            loadNextPage();
        }
    }

    @Override
    public void runTask(int id, Object... args) {
        switch (id) {
            case TASK_LOAD_COUPONS:
                runTaskLoadCoupons((Integer) args[0]);
                break;
            case TASK_SHOW_COUPONS:
                runTaskShowCoupons(args);
                break;
            case TASK_DELETE_COUPONS:
                runTaskDeleteCoupons((Business) args[0]);
                break;
            default:
                super.runTask(id, args);
                break;
        }
    }

    /**
     * Each saved coupon arrives with its business; a row is that business holding just the coupon.
     */
    private void runTaskLoadCoupons(int offset) {
        ArrayList<Business> businesses = new ArrayList<>();
        // Stays -1 if the request throws before total_count is read.
        int total = -1;
        try {
            MyBookCouponsGetTask task = new MyBookCouponsGetTask(this);
            task.setSort("created_at");
            task.setOffset(offset);
            task.setLimit(PAGE_SIZE);
            JSONObject json = task.execute();
            total = json.optInt("total_count", -1);
            JSONArray jsonArray = json.optJSONArray("coupons");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws for an entry without a business; the catch below then
                    // ends the loop, and the rows parsed so far are still shown.
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    JSONObject jBiz = jObj.getJSONObject("business");
                    BusinessCoupon coupon = BusinessCoupon.parse(jObj);
                    // Every coupon in this reply is already in MyBook.
                    coupon.inMyBook = true;
                    Business business = Business.parse(jBiz);
                    business.coupons = new BusinessCoupon[] { coupon };
                    if (business.impression == null) {
                        business.impression = new BusinessImpression();
                        business.impression.ypId = JSONUtil.optString(jBiz, "ypid");
                        business.impression.listingId = JSONUtil.optString(jBiz, "listing_id");
                        business.impression.impressionId = "";
                    }
                    businesses.add(business);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The rows parsed before the failure are still shown, with the message; the return
            // keeps the show task from being posted a second time.
            execUI(TASK_SHOW_COUPONS, businesses, total, "Uh oh. Minor network issue.");
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any other failure is posted without a message, so the user sees only the rows parsed
        // before it, or the empty text.
        execUI(TASK_SHOW_COUPONS, businesses, total, null);
    }

    @SuppressWarnings("unchecked")
    private void runTaskShowCoupons(Object... args) {
        ArrayList<Business> businesses = (ArrayList<Business>) args[0];
        int total = (Integer) args[1];
        String error = (String) args[2];
        mLoading = false;
        findViewById(R.id.mybook_coupons_loading).setVisibility(View.GONE);
        if (error != null) {
            showMessageDialog(error);
        }
        // An empty page leaves the offset as it is.
        if (businesses.size() > 0) {
            mAdapter.addAll(businesses);
            mLoadedCount += businesses.size();
        }
        // Each reply replaces the total, so a later failed page that reports -1 stops paging even
        // if earlier replies gave more.
        mTotalCount = total;
        // The empty text depends on the whole adapter, so a failed later page keeps the rows
        // already shown.
        if (mAdapter.getItemCount() == 0) {
            setToEmptyContent();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.mybook_coupons_empty).setVisibility(View.GONE);
        }
    }

    private void runTaskDeleteCoupons(Business business) {
        try {
            // The coupons are deleted one at a time; the first failure skips the rest, and the row
            // stays gone from the list either way.
            for (BusinessCoupon coupon : business.coupons) {
                MyBookCouponsDeleteTask task = new MyBookCouponsDeleteTask(this);
                task.setCouponId(coupon.id);
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter when a row is swiped away: its coupons are removed from MyBook.
     */
    public void couponsDeleted(Business business) {
        // Both counters drop before the server call so the next offset matches the shortened list.
        // For example, with 10 loaded of 25, one delete makes the next fetch use offset 9 of 24.
        mLoadedCount--;
        mTotalCount--;
        execBG(TASK_DELETE_COUPONS, business);
    }

    /**
     * Shows the "no saved coupons" text in place of the list.
     */
    public void setToEmptyContent() {
        mRecyclerView.setVisibility(View.GONE);
        findViewById(R.id.mybook_coupons_empty).setVisibility(View.VISIBLE);
    }
}
