/*
 * Shows a paged list of saved businesses in a RecyclerView and grows it while scrolling. When the
 * RecyclerView uses a LinearLayoutManager, the constructor adds a scroll listener. Once the last
 * row is in view and the shared session reports another page, that listener asks the
 * FavoriteDownloadListener for more data, appends a ListProgressBar row and sets the loading flag.
 * setDataList later drops that row, clears the flag and installs the new list. Each business row
 * has swipe options for calling and a delete button that updates both this list and the myBook
 * session, and opening one row's options closes the others on screen.
 */
package com.pelnonix.android.ypmobile.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.libhelper.firebaseanalytics.FirebaseAnalyticsHelper;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.ListProgressBar;
import com.pelnonix.android.ypmobile.view.FavoriteMiniBusinessView;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeOptionsView.OnSwipeListener {

    /**
     * Backing rows for the list. During paging it also holds a trailing ListProgressBar, which
     * must therefore be a Business subtype; setDataList replaces this reference with the caller's
     * list.
     */
    private ArrayList<Business> mDataList;
    private FavoriteDownloadListener downloadMybookDataCallbacks;
    private RecyclerView mRecyclerView;
    private ListProgressBar mListProgressBar;
    private Context mContext;
    private FragmentManager mSupportFragmentManager;
    /**
     * Sets how close to the end the last visible row must be to start a page load. With 20 items,
     * last visible index 19 gives 20 <= 20 and loads, while index 18 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a page request fires until setDataList runs. It blocks repeat requests
     * while scrolling and tells setDataList that a progress row sits at the end.
     */
    private boolean loading;
    private boolean mIsCategorySearch = false;


    // Constructor of the class
    public FavoriteRecyclerAdapter(Context context, FavoriteDownloadListener callbacks, RecyclerView recyclerView,
            boolean isCategorySearch, FragmentManager supportFragmentManager) {
        mContext = context;
        mDataList = new ArrayList<>();
        mListProgressBar = new ListProgressBar();
        mRecyclerView = recyclerView;
        mSupportFragmentManager = supportFragmentManager;
        downloadMybookDataCallbacks = callbacks;
        mIsCategorySearch = isCategorySearch;

        // Paging needs findLastVisibleItemPosition, so with any other layout manager the list
        // never asks for more pages.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    boolean hasNextPage = false;
                    if (mIsCategorySearch) {
                        hasNextPage = Data.myBookSession().getHasCategoryNextPage();
                    } else {
                        hasNextPage = Data.myBookSession().getHasNextPage();
                    }
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Without the loading guard, every scroll event near the end would fire
                    // another download and add another progress row.
                    if (!loading && hasNextPage) {
                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (null != downloadMybookDataCallbacks) {
                                downloadMybookDataCallbacks.downloadMoreData();
                                // Posted because RecyclerView rejects adapter change notifications
                                // made from inside a scroll callback; the row is appended in a
                                // later main-thread task.
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDataList.add(mListProgressBar);
                                        notifyItemInserted(mDataList.size() - 1);
                                    }
                                });
                            }

                            // Set even when there is no listener, so in that case paging stops
                            // until setDataList clears the flag.
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Ends a pending page load by removing the trailing progress row. notifyItemRemoved receives
     * the new size, which equals the removed row's old index: 21 rows with the bar at 20 become 20
     * rows, and position 20 is reported. A non-null argument then becomes the backing list by
     * reference. If it is a different list, the old one is emptied first, so anyone still holding
     * it from getDataList sees it empty. A null argument keeps the current rows.
     */
    public void setDataList(ArrayList<Business> data) {
        if (loading) {
            if (mDataList.size() > 0) {
                mDataList.remove(mDataList.size() - 1);
            }
            notifyItemRemoved(mDataList.size());
            loading = false;
        }
        if (data != null) {
            if (data != mDataList) {
                mDataList.clear();
            }
            mDataList = data;
        }
        notifyDataSetChanged();
    }

    public void setIsCategorySearch(boolean isCategorySearch) {
        mIsCategorySearch = isCategorySearch;
    }

    public void clearList() {
        mDataList.clear();
        FavoriteRecyclerAdapter.this.notifyDataSetChanged();
    }

    private View inflateView(ViewGroup parent, int resource) {
        return LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
    }

    /**
     * Positions outside the list give -1, which onCreateViewHolder builds as a business row, since
     * only type 1 gets the loader.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDataList != null && mDataList.size() > position && position >= 0) {
            Object dataBlob = mDataList.get(position);
            if (dataBlob instanceof ListProgressBar) {
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == 1) {
            view = inflateView(parent, R.layout.view_progress_loader);
            ProgressViewHolder progressViewHolder = new ProgressViewHolder(view);
            progressViewHolder.progressBar.setIndeterminate(true);
            viewHolder = progressViewHolder;

        } else {
            view = inflateView(parent, R.layout.listitem_favorite_mini_view);
            viewHolder = new MyBookBusinessViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        if (itemType == 1) {
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            final Business business = mDataList.get(position);
            final MyBookBusinessViewHolder businessViewHolder = (MyBookBusinessViewHolder) holder;
            businessViewHolder.miniBusinessView.setSupportFragmentManager(mSupportFragmentManager);
            businessViewHolder.miniBusinessView.setData(business, position);
            businessViewHolder.miniBusinessView.showBottomDivider();
            // onSwipeCall reads this tag to find the business, so it must be refreshed on every
            // bind of a recycled view.
            businessViewHolder.miniBusinessView.setTag(position);
            businessViewHolder.miniBusinessView.setOptionsEnabled(true);
            // Calling is offered only when the business has a phone and the device's telephony
            // service is enabled.
            businessViewHolder.miniBusinessView.setCallEnabled(business.phone != null && AppUtil.isTelephonyServiceEnabled(mContext));
            businessViewHolder.miniBusinessView.setOnSwipeListener(this);
            // A recycled view may still be swiped open from its previous row. closeOtherSwipeViews
            // reaches only attached children, so this reset covers rows that come back into view.
            businessViewHolder.miniBusinessView.resetSwipedOpen();
            businessViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing by object rather than by position still finds the captured business
                    // after earlier rows have shifted.
                    mDataList.remove(business);
                    notifyDataSetChanged();
                    // Dropping the session's cached businesses, resetting its page to 0 and
                    // lowering its total by one keeps the shared session in step with the removed
                    // row before the listener is told.
                    Data.myBookSession().setBusinesses(null);
                    Data.myBookSession().setCurrentPage(0);
                    Data.myBookSession().setBusinessesTotalCount(Data.myBookSession().getTotalBusinessesCount() - 1);
                    downloadMybookDataCallbacks.businessDeleted(business);
                    downloadMybookDataCallbacks.updateBusinessCount();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    // Return the complete list
    public List<Business> getDataList() {
        return mDataList;
    }

    @Override
    public void onSwipeDismiss(View swipeView) {

    }


    @Override
    public void onSwipeCall(View swipeView) {
        // The tag holds the position set in onBindViewHolder. The call is logged to analytics with
        // the label Swipe and the business's distance.
        Business business = mDataList.get((int) swipeView.getTag());
        mContext.startActivity(AppUtil.getPhoneCallIntent(business.phone));
        FirebaseAnalyticsHelper.getInstance(mContext).eventCallBusiness(business, business.distance, "Swipe");
    }

    @Override
    public void onSwipeOptions(View swipeView, boolean swipedOpen) {
        if (swipedOpen) {
            closeOtherSwipeViews(swipeView);
        }
    }

    /**
     * Close the other already open swipe views
     *
     * @param swipeView the swipeView that should stay open
     */
    private void closeOtherSwipeViews(View swipeView) {
        // Only attached children are visited; off-screen rows are closed when rebound through
        // resetSwipedOpen. The holder type check skips the progress row.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            if (mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) != null && mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) instanceof MyBookBusinessViewHolder) {
                SwipeOptionsView otherSwipeView = ((MyBookBusinessViewHolder) mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i))).miniBusinessView;
                // The view that was just opened stays open; for every other row, both the options
                // panel and the call demo panel are closed.
                if (otherSwipeView != swipeView) {
                    if (otherSwipeView.isOptionsOpen()) {
                        otherSwipeView.setOptionsOpen(false, true);
                    }
                    if (otherSwipeView.isCallOpenForDemo()) {
                        otherSwipeView.setCallDemoOpen(false);
                    }
                }

            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_loader);
        }
    }

    public class MyBookBusinessViewHolder extends RecyclerView.ViewHolder {
        FavoriteMiniBusinessView miniBusinessView;
        Button deleteButton;

        public MyBookBusinessViewHolder(View itemView) {
            super(itemView);
            miniBusinessView = (FavoriteMiniBusinessView) itemView.findViewById(R.id.mini_business_list_item);
            deleteButton = (Button) itemView.findViewById(R.id.mybook_business_button_delete);

        }
    }
}
