/*
 * Shows a business's reviews in an endless list, starting from the reviews passed in the launch
 * intent and fetching further pages of 10 as the user scrolls. Work is routed by task id through
 * runTask: id 0 downloads, then posts id 1 to apply the result, or id 2 after a failure.
 * m_reviews, m_offset and m_totalReviewsAvailable are shared by these steps and by the inner
 * adapter, which redraws the list through its one stored observer. Results under request code 0,
 * after a review is written, and request code 1, from the detail screen, reload or replace the
 * list and are passed back to the caller.
 */
package com.pelnonix.android.ypmobile.bpp;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessReviewsResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.dialog.ResendEmailConfirmationDialog;
import com.pelnonix.android.ypmobile.intent.ReviewDetailIntent;
import com.pelnonix.android.ypmobile.task.BusinessReviewsTask;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.view.InfiniteListView;
import com.pelnonix.android.ypmobile.view.ReviewListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BusinessReviewsActivity extends YPContainerActivity implements AdapterView.OnItemClickListener, InfiniteListView.OnInfiniteScrollListener
{
    private Business m_business;
    private ArrayList<Review> m_reviews;
    private InfiniteListView m_listView;
    /**
     * Server offset of the next page to fetch; after a reload it is the count requested, not the
     * count received.
     */
    private int m_offset;
    /**
     * Total reviews the server reports; paging stops once m_offset reaches it.
     */
    private int m_totalReviewsAvailable = -1;
    /**
     * The single observer the list registered on the adapter; notified after m_reviews changes so
     * rows are redrawn.
     */
    private DataSetObserver m_listObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_reviews);

        ReviewsListAdapter adapter = new ReviewsListAdapter();
        m_listView = (InfiniteListView) findViewById(R.id.business_reviews_list);
        m_listView.setAdapter(adapter);
        m_listView.setOnInfiniteScrollListener(this);
        m_listView.setOnItemClickListener(this);

        m_business = getIntent().getParcelableExtra("business");
        m_reviews = getIntent().getParcelableArrayListExtra("reviews");
        // A missing extra gives a total of 11, so a short passed-in list still triggers the fetch
        // below.
        m_totalReviewsAvailable = getIntent().getIntExtra("totalReviewsAvailable", 11);
        // Passed-in reviews count as already fetched, so the next page starts after them; the
        // reviews extra must be present.
        m_offset = m_reviews.size();

        // download more reviews when fewer than a page were passed in.
        if (savedInstanceState == null && m_offset < 10 && m_offset < m_totalReviewsAvailable) {
            // -1 asks for a normal page of 10 from m_offset.
            execBG(0, -1);
            // The list stays marked ended until the fetch's outcome calls ready() or end() again.
            m_listView.end();
        }
        // Everything is already here, e.g. 5 passed in with a total of 5.
        if (m_offset >= m_totalReviewsAvailable) {
            m_listView.end();
        }

        // The caller gets RESULT_OK even if nothing changes; later results may replace it with
        // data.
        setResult(RESULT_OK);
        setUpToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.bpp_read_reviews_pagename));

        // The title is cleared on each resume; the reviews title lives on the bar inflated in
        // setUpToolbar.
        getActionBarToolbar().setTitle(null);
        invalidateOptionsMenu();
    }

    /**
     * Inflates a separate bar with a back button and the reviews title and adds it into the
     * activity toolbar; called once from onCreate.
     */
    private void setUpToolbar() {
        ViewGroup actionBarToolbar = getActionBarToolbar();
        View searchBar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
        enableToolbarSearchBackButton(searchBar);
        resizeNavigationButton(searchBar.findViewById(R.id.nav_cancel));
        reformToolbarTitle(getString(R.string.reviews), searchBar, false);
        actionBarToolbar.addView(searchBar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // a review was written. Reload the reviews from the start.
                    execBG(0, m_reviews.size() + 10);

                    // Reflect the new review locally without refetching the business, and tell the
                    // caller through the result.
                    m_business.isReviewedByCurrentUser = true;
                    m_business.ratingCount++;
                    invalidateOptionsMenu();
                    setResult(RESULT_OK);
                }
                break;
            // Returned from the detail screen opened by viewReview, which may have changed the
            // list.
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Review> reviews = data.getParcelableArrayListExtra("reviews");
                    if (reviews != null) {
                        // The returned list replaces ours wholesale; m_offset is left as is.
                        m_reviews = reviews;
                        if (m_listObserver != null) {
                            m_listObserver.onChanged();
                        }
                        // The updated list is passed back so the caller shows the same reviews.
                        Intent results = new Intent();
                        results.putParcelableArrayListExtra("reviews", m_reviews);
                        setResult(RESULT_OK, results);

                        // The current user review was deleted.
                        if (data.getBooleanExtra("action", false)) {
                            // Reverses the flag and count changes made when a review was written.
                            m_business.isReviewedByCurrentUser = false;
                            m_business.ratingCount--;
                            invalidateOptionsMenu();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        viewReview(i);
    }

    /**
     * Opens the detail screen over the whole list positioned at index; its result arrives as
     * request code 1.
     */
    public void viewReview(int index) {
        ReviewDetailIntent details = new ReviewDetailIntent(this);
        details.setBusiness(m_business);
        details.setReviews(m_reviews);
        details.setReviewPosition(index);

        startActivityForResult(details, 1);
    }

    /**
     * Id 0 fetches (result[0] is the limit, -1 for a page), 1 applies (result[0] limit, result[1]
     * the result), 2 re-arms the list after a failure, 4 checks sign-in and verification, 5
     * launches an Intent; other ids do nothing.
     */
    @Override
    public void runTask(int id, Object... result)
    {
        switch (id) {
            case 0:
                runTaskDownloadReviews((Integer)result[0]);
                break;
            case 1:
                BusinessReviewsResult reviewsResult = (BusinessReviewsResult) result[1];
                runTaskUpdateUI((Integer) result[0], reviewsResult);
                break;
            case 2:
                runTaskListViewReady();
                break;

            case 4:
                signInBeforeLaunch(result);
                break;
            case 5:
                launchActivity(result);
                break;
        }
    }

    /**
     * Expects result[0] as a Boolean saying whether a verified email is required, followed by the
     * arguments for id 5. A user not signed in goes through the join flow first; if still not
     * signed in, nothing launches.
     */
    private void signInBeforeLaunch(Object... result) {
        try {
            User user = Data.appSession().getUser();
            if (user == null || !user.isSignedInToYP()) {
                JoinLandingActivityTask task = new JoinLandingActivityTask(this);
                user = task.execute();
            }
            if (user != null && user.isSignedInToYP()) {
                Boolean hasVerifiedFlag = (Boolean) result[0];
                if (hasVerifiedFlag) {
                    // Only a profile not already marked verified is rechecked with the server.
                    if (!user.profile.verified) {
                        // Check the latest status
                        UserProfileTask task = new UserProfileTask(this);
                        task.setAccessToken(user.accessToken);
                        try {
                            // Save current user again to check if the verified flag is changed.
                            UserProfile current_user = task.execute();
                            // A null profile or a failed check falls through and the launch still
                            // happens.
                            if (current_user != null) {
                                if (!current_user.verified) {
                                    DialogTask dialogTask = new DialogTask(this);
                                    if (!dialogTask.isDialogInForeground()) {
                                        dialogTask.setDialog(ResendEmailConfirmationDialog.class);
                                        dialogTask.setFlag("hideWelcome", true);
                                        try {
                                            dialogTask.execute();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Still unverified: the dialog takes the place of the launch,
                                    // so the requested screen is not opened.
                                    return;
                                } else {
                                    // Server now reports verified: store the fresh profile so
                                    // later checks skip the request.
                                    user.profile = current_user;
                                    Data.appSession().setUser(user);
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // now execute real action
                Object[] results = new Object[result.length - 1];
                for (int i = 0; i < result.length -1; ++i) {
                    results[i] = result[i+1];
                }
                execUI(5, results);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * result[0] is the Intent; a non-negative result[1] becomes the request code reported to
     * onActivityResult, otherwise the screen starts without a result.
     */
    private void launchActivity(Object... result) {
        Intent intent = (Intent) result[0];
        int requestCode;
        if (result.length > 1) {
            requestCode = (Integer) result[1];
        } else {
            requestCode = -1;
        }

        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Strips the signed-in user's own review from a downloaded page, only when the business has a
     * currentReview. A review matches when flagged currentUser or when its authorUserId equals the
     * session user's profile userId. At most one is removed, so remove(i) always uses an index
     * still valid in the copy. The page's array is replaced; returns whether anything was removed.
     */
    private boolean removeCurrentReviewFromResult(BusinessReviewsResult reviewsResult)
    {
        // if current user has review, remove the review from the list.
        if (m_business.currentReview == null) {
            return false;
        }
        boolean removed = false;

        ArrayList<Review> reviews = new ArrayList<Review>(Arrays.asList(reviewsResult.reviews));
        for (int i = 0; i < reviewsResult.reviews.length; ++i) {
            User user = Data.appSession().getUser();
            if (reviewsResult.reviews[i].currentUser ||
                    (user != null && user.profile != null && reviewsResult.reviews[i].authorUserId != null
                            && reviewsResult.reviews[i].authorUserId.equals(user.profile.userId))) {
                reviews.remove(i);
                removed = true;
                break;
            }
        }
        reviewsResult.reviews = reviews.toArray(new Review[reviews.size()]);
        return removed;
    }

    /**
     * A positive downloadLimitCount reloads from the start, anything else fetches the next page.
     * Success posts id 1 with the limit and result; any exception posts id 2 so the list can be
     * scrolled again.
     */
    private void runTaskDownloadReviews(int downloadLimitCount) {
        BusinessReviewsTask task = new BusinessReviewsTask(this, m_business.impression.ypId);
        User user = Data.appSession().getUser();
        if (user != null) {
            // The token is sent whenever a session user exists, signed in or not.
            task.setAccessToken(user.accessToken);
        }

        if (downloadLimitCount > 0) {
            // Reload the first reviews up to the given count
            task.setOffset(0);
            task.setLimit(downloadLimitCount);
        } else {
            task.setOffset(m_offset);
            task.setLimit(10);
        }

        try {
            BusinessReviewsResult reviewsResult = task.execute();
            // The count stays the number requested even when the user's own review is dropped,
            // since a reload sets the server offset of the next page to it.
            removeCurrentReviewFromResult(reviewsResult);
            execUI(1, downloadLimitCount, reviewsResult);
        } catch (Exception e) {
            e.printStackTrace();
            execUI(2);
        }
    }

    /**
     * A reload replaces m_reviews and sets m_offset to the requested count; a page appends and
     * advances m_offset by 10 whatever number came back. E.g. offset 20 with total 25: after a
     * page, offset 30 is at least 25, so the list ends.
     */
    private void runTaskUpdateUI(int downloadedLimitCount, BusinessReviewsResult reviewsResult) {
        if (reviewsResult != null) {
            m_totalReviewsAvailable = reviewsResult.totalAvailable;
            if (downloadedLimitCount > 0) {
                m_offset = downloadedLimitCount;
                m_reviews = new ArrayList<Review>(Arrays.asList(reviewsResult.reviews));
            } else {
                m_offset += 10;
                m_reviews.addAll(Arrays.asList(reviewsResult.reviews));
            }
            if (m_offset >= m_totalReviewsAvailable) {
                m_listView.end();
            } else {
                m_listView.ready();
            }
        } else {
            // No result: re-arm so scrolling can retry.
            m_listView.ready();
        }
        if (m_listObserver != null) {
            m_listObserver.onChanged();
        }
    }

    /**
     * After a failed fetch, re-arm and redraw; m_offset is unchanged so the same page is requested
     * again.
     */
    private void runTaskListViewReady() {
        m_listView.ready();
        if (m_listObserver != null) {
            m_listObserver.onChanged();
        }
    }

    @Override
    public void onInfiniteScrolled(InfiniteListView infiniteListView) {
        // Asks for the next page of 10 from m_offset.
        execBG(0, -1);
    }

    /**
     * Reads rows straight from m_reviews, so replacing that field and calling onChanged is enough
     * to redraw. getItem and getItemId carry no data; clicks are resolved by position instead.
     */
    private class ReviewsListAdapter implements ListAdapter {
        @Override public int getCount() { return m_reviews != null ? m_reviews.size() : 0; }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return 0; }
        @Override public boolean hasStableIds() { return false; }
        @Override public boolean isEnabled(int position) { return true; }
        @Override public int getItemViewType(int position) { return 0; }
        @Override public int getViewTypeCount() { return 1; }
        @Override public boolean isEmpty() { return getCount() == 0; }
        @Override public boolean areAllItemsEnabled() { return true; }
        /**
         * Only one observer is kept; unregister clears it whichever observer is passed.
         */
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { m_listObserver = null; }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) { m_listObserver = observer; }

        @Override
        public View getView(int i, View recyclableView, ViewGroup viewGroup) {
            if (recyclableView == null) {
                recyclableView = new ReviewListItem(BusinessReviewsActivity.this);
            }

            if (m_reviews != null) {
                try {
                    Review review = m_reviews.get(i);
                    if (recyclableView instanceof ReviewListItem) {
                        ((ReviewListItem) recyclableView).showYourReview(true);
                        ((ReviewListItem) recyclableView).setData(review);
                        // The listener reads the position from the tag set below, so a recycled
                        // row opens its current review, not the one it was built for.
                        recyclableView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                viewReview((Integer) view.getTag());
                            }
                        });
                        recyclableView.setTag(i);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            return recyclableView;
        }
    }
}
