package com.pelnonix.android.ypmobile.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.data.UserReviewsResult;
import com.pelnonix.android.ypmobile.intent.ReviewDetailIntent;
import com.pelnonix.android.ypmobile.task.UserReviewsTask;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.view.ProfileReviewListItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reviews tab of a user profile: the user's reviews, ten at a time, newest pages appended as
 * the profile scrolls. A signed-out "My Stuff" has no profile and lists the reviews kept on the
 * device until sign-in. A tap opens the review pager at that review. Written, edited and deleted
 * reviews reload the list.
 */
public class UserReviewsFragment extends ListFragment implements SelfTask.Callback {

    /**
     * Task ids passed to execBG/execUI and dispatched in runTask.
     */
    private static final int TASK_USER_REVIEWS = 0;
    private static final int TASK_UPDATE_UI_WITH_REVIEWS = 1;
    private static final int TASK_UPDATE_EMPTY_VIEW = 2;

    private static final int PAGE_SIZE = 10;

    private Context mContext;
    private OnProfileReviewsFragmentListener mCallback;
    private ReviewsAdapter mAdapter;
    private TextView mEmptyMessageTextView;
    private ReviewsBroadcastReceiver mBroadcastReceiver;

    private boolean mIsMyprofile;
    private UserProfile mUserProfile;
    private String mUserId;
    /**
     * Offset of the next page to request.
     */
    private int mReviewsOffset = 0;
    private int mReviewsTotal;
    private boolean mEnd;
    private boolean mReady;
    /**
     * Advanced by resetData; a page fetched for an earlier value is dropped.
     */
    private volatile int mGeneration;

    public interface OnProfileReviewsFragmentListener {
        void onReviewsCountChanged(int reviewsCount);
    }

    /**
     * Starts with an empty Bundle so getArguments() is non-null until updateBundleData replaces
     * it.
     */
    public UserReviewsFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnProfileReviewsFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnProfileReviewsFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mBroadcastReceiver = new ReviewsBroadcastReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction(YPBroadcast.ACTION_REVIEW_WRITTEN);
        filters.addAction(YPBroadcast.ACTION_REVIEW_EDITED);
        filters.addAction(YPBroadcast.ACTION_REVIEW_DELETED);
        filters.addAction(YPBroadcast.ACTION_LOCAL_REVIEW_SUBMITTED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_reviews, container, false);
        mEmptyMessageTextView = (TextView) view.findViewById(R.id.user_reviews_empty_msg);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile pager measures the reviews page by this tag.
        view.setTag("USRREVIEW");
        mAdapter = new ReviewsAdapter();
        setListAdapter(mAdapter);
        readArguments(getArguments());
        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void readArguments(Bundle args) {
        mIsMyprofile = args.getBoolean("is_private_profile");
        mUserProfile = args.getParcelable("user_profile");
        mUserId = args.getString("user_profile_id");
        mReviewsTotal = args.getInt("total_reviews");
    }

    private void loadFirstPage() {
        if (mUserProfile != null) {
            mEnd = false;
            execBG(TASK_USER_REVIEWS, mGeneration);
        } else if (mIsMyprofile) {
            // Signed out: the reviews waiting on the device for sign-in.
            ArrayList<Review> localReviews = new ArrayList<>();
            if (LocalStorageUtil.getInstance().mSavedReviewMap != null) {
                localReviews.addAll(LocalStorageUtil.getInstance().mSavedReviewMap.values());
            }
            mEnd = true;
            if (localReviews.size() > 0) {
                updateReviews(localReviews);
            } else {
                runTaskUpdateEmptyView();
            }
        } else {
            runTaskUpdateEmptyView();
        }
    }

    /**
     * Paging is not reset here. Call resetData first to reload from the first page.
     */
    public void updateBundleData(Bundle args) {
        setArguments(args);
        readArguments(args);
        if (mAdapter != null) {
            loadFirstPage();
        }
    }

    public void resetData() {
        mGeneration++;
        mReviewsOffset = 0;
        mEnd = false;
        mReady = false;
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    /**
     * Fetches the next page only when the previous one has arrived and more remain.
     */
    public void loadNewItems() {
        if (mEnd) {
            return;
        }
        if (mReady) {
            mReady = false;
            execBG(TASK_USER_REVIEWS, mGeneration);
        }
    }

    private void execUI(int taskId, Object... params) {
        Tasks.execUI(new SelfTask(this, taskId, params));
    }

    private void execBG(int taskId, Object... params) {
        Tasks.execBG(new SelfTask(this, taskId, params));
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void runTask(int taskId, Object... params) {
        try {
            switch (taskId) {
                case TASK_USER_REVIEWS:
                    runTaskUserReviews((Integer) params[0]);
                    break;
                case TASK_UPDATE_UI_WITH_REVIEWS:
                    if ((Integer) params[1] == mGeneration) {
                        updateReviews((List<Review>) params[0]);
                    }
                    break;
                case TASK_UPDATE_EMPTY_VIEW:
                    runTaskUpdateEmptyView();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskUserReviews(int generation) {
        if (mReviewsTotal > 0 && mReviewsOffset >= mReviewsTotal) {
            return;
        }

        UserReviewsTask task = new UserReviewsTask(mContext);
        task.setUserId(mUserId);
        task.setOffset(mReviewsOffset);
        task.setLimit(PAGE_SIZE);
        User user = Data.appSession().getUser();
        if (mIsMyprofile && user != null && user.accessToken != null) {
            // The access token is sent only when viewing one's own profile.
            task.setAccessToken(user.accessToken);
        }

        try {
            UserReviewsResult result = task.execute();
            if (generation != mGeneration) {
                return;
            }
            if (result != null && result.reviews != null && result.reviews.length > 0) {
                mReviewsOffset += result.reviews.length;
                if (result.reviews.length < PAGE_SIZE) {
                    mEnd = true;
                }
                execUI(TASK_UPDATE_UI_WITH_REVIEWS, Arrays.asList(result.reviews), generation);
            } else {
                mEnd = true;
                execUI(TASK_UPDATE_EMPTY_VIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (generation == mGeneration) {
                mReady = true;
            }
        }
    }

    private void updateReviews(List<Review> reviews) {
        if (getView() == null) {
            return;
        }
        getListView().setVisibility(View.VISIBLE);
        mEmptyMessageTextView.setVisibility(View.GONE);
        mAdapter.addAll(reviews);
        if (mReviewsTotal > 0 && mReviewsOffset >= mReviewsTotal) {
            mEnd = true;
        }
        mReady = !mEnd;
    }

    private void runTaskUpdateEmptyView() {
        if (getView() == null) {
            return;
        }
        // A failed later page keeps the reviews already shown.
        if (mAdapter.getCount() < 1) {
            getListView().setVisibility(View.GONE);
            mEmptyMessageTextView.setVisibility(View.VISIBLE);
            mEmptyMessageTextView.setText(mIsMyprofile
                    ? "You haven't written any reviews yet."
                    : "This user hasn't written any reviews yet.");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ReviewDetailIntent intent = new ReviewDetailIntent(mContext);
        intent.setIsPrivate(mIsMyprofile);
        intent.setUserProfile(mUserProfile);
        intent.setReviews(mAdapter.getReviews());
        intent.setReviewsTotal(mUserProfile != null ? mReviewsTotal : mAdapter.getCount());
        intent.setReviewSource(0);
        intent.setReviewPosition(position);
        startActivity(intent);
    }

    private class ReviewsAdapter extends BaseAdapter {

        private final ArrayList<Review> mReviews = new ArrayList<>();

        void addAll(List<Review> reviews) {
            mReviews.addAll(reviews);
            notifyDataSetChanged();
        }

        void clear() {
            mReviews.clear();
            notifyDataSetChanged();
        }

        ArrayList<Review> getReviews() {
            return mReviews;
        }

        @Override
        public int getCount() {
            return mReviews.size();
        }

        @Override
        public Object getItem(int position) {
            return mReviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileReviewListItem item = convertView instanceof ProfileReviewListItem
                    ? (ProfileReviewListItem) convertView : new ProfileReviewListItem(mContext);
            item.setData(mReviews.get(position));
            return item;
        }
    }

    private class ReviewsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (YPBroadcast.ACTION_REVIEW_WRITTEN.equals(action)) {
                mReviewsTotal++;
            } else if (YPBroadcast.ACTION_REVIEW_DELETED.equals(action) && mReviewsTotal > 0) {
                mReviewsTotal--;
            }
            if (mCallback != null && !YPBroadcast.ACTION_REVIEW_EDITED.equals(action)) {
                mCallback.onReviewsCountChanged(mUserProfile != null ? mReviewsTotal
                        : LocalStorageUtil.getInstance().getNumLocalReviews());
            }
            if (mUserProfile != null) {
                mUserProfile.reviewsCount = mReviewsTotal;
            }
            // Reloads from the first page so the list matches the server.
            resetData();
            if (mAdapter != null) {
                loadFirstPage();
            }
        }
    }

    /**
     * The reviews list sits in the profile's scrolling page, which measures it without a height
     * limit; it then takes the height of all its rows rather than of one.
     */
    public static class FullHeightListView extends ListView {

        public FullHeightListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
