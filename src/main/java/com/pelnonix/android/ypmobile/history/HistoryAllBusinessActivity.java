/*
 * Shows a history of viewed businesses in a list that loads pages of ten and asks for more when
 * scrolled to its end. runTask is the single dispatch point that execBG and execUI hand task ids
 * to: 1 loads a page, 3 applies a page to the list, 5 deletes one entry, 11 asks for confirmation
 * and clears all history, and 12 closes the screen with RESULT_OK. Clearing is reached from the
 * menu, from a local clear-all broadcast, and from a session change that leaves no signed-in user.
 * Row delete buttons and swipe events report back through the listener methods here.
 */
package com.pelnonix.android.ypmobile.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.MyHistoryActivitiesResult;
import com.pelnonix.android.ypmobile.data.MyHistoryBusiness;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.dialog.ClearMyHistoryDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.task.DeleteMyHistoryItemTask;
import com.pelnonix.android.ypmobile.task.DeleteMyHistoryTask;
import com.pelnonix.android.ypmobile.task.MyHistoryBusinessesTask;
import com.pelnonix.android.ypmobile.task.TripAdvisorTrackingTask;
import com.pelnonix.android.ypmobile.view.InfiniteListView;
import com.pelnonix.android.ypmobile.view.SwipeOptionsView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryAllBusinessActivity extends YPContainerActivity
        implements AdapterView.OnItemClickListener, Session.Listener, SwipeOptionsView.OnSwipeListener,
        View.OnClickListener, InfiniteListView.OnInfiniteScrollListener{

    /**
     * The page most recently loaded, or the one passed in the intent; its itemCount decides
     * whether more pages are asked for.
     */
    private MyHistoryActivitiesResult mBusinessesList;
    private HistoryAdapter mHistoryAdapter;
    private InfiniteListView mListView;
    /**
     * Guards runTaskBusinesses so a second scroll event cannot start another load while one is
     * running.
     */
    private boolean mIsDownloading;
    private ProgressBar mProgressBar;
    private Context mContext = this;
    private boolean mHistoryImpressionShown;
    private Toolbar mToolbar;

    /**
     * Gates the clear menu item, which only acts while this list is non-empty.
     */
    private List<MyHistoryBusiness> historyBusinessList = new ArrayList<MyHistoryBusiness>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // A result passed by the caller skips the first load and is shown straight away through
        // task 3.
        mBusinessesList = getIntent().getParcelableExtra("myhistoryresult");

        mHistoryAdapter = new HistoryAdapter(this, this, this);
        mListView = (InfiniteListView)findViewById(R.id.myhistory_list);

        mListView.setOnInfiniteScrollListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mHistoryAdapter);
        // Starts the list as ended; runTaskUpdateBusinessUI switches it to ready once a full page
        // arrives.
        mListView.end();

        if (mBusinessesList == null) {
            execBG(1);
        }
        else {
            execUI(3, mBusinessesList);
        }

        mProgressBar = findViewById(R.id.myhistory_loading_throbber);
        // Stays visible until task 3 runs and hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        HistoryLogging.loggingHistoryPageView(mContext, "viewed_businesses");

        // Stays RESULT_CANCELED unless history is cleared, when updateClearHistoryUI sets
        // RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mToolbar = getActionBarToolbar();
        mToolbar.setTitle(getString(R.string.history_header));
        mToolbar.setTag(ToolbarMenuItem.MENU_ITEM_CLEAR);

        enableToolbarBackButton();
        // The receiver and session listener are added here and removed in onPause, so clears from
        // either source only reach this screen while it is resumed.
        registerBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBroadcastReceivers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no rows held, the clear item falls through to the default handling and nothing is
        // cleared.
        if(item.getItemId() == R.id.menu_item_primary && historyBusinessList.size() != 0) {
            HistoryLogging.logClearButtonClick(mContext, "history_businesses");
            clearHistory();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void runTask(int taskId, Object... args) {
        try {
            switch (taskId) {
                case 1:
                    runTaskBusinesses();
                    break;
                case 5:
                    runTaskDeleteHistoryItem(args);
                    break;
                case 3:
                    runTaskUpdateBusinessUI((MyHistoryActivitiesResult) args[0]);
                    break;
                case 6:
                    runTaskLoadTrackingPixel();
                    break;
                case 11:
                    runTaskClearHistory();
                    break;
                case 12:
                    updateClearHistoryUI();
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskDeleteHistoryItem(Object... args) {
        // args[0] is the entry's timestamp from onClick, unboxed from a Long; a zero or negative
        // timestamp deletes nothing.
        long time = (long) args[0];
        if (time > 0) {
            DeleteMyHistoryItemTask task = new DeleteMyHistoryItemTask(this, time);
            try {
                task.execute();
                // Sent only after task.execute returns; if it throws, no broadcast goes out.
                YPBroadcast.myHistoryClearItem(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runTaskLoadTrackingPixel() {
        String url = getResources().getString(R.string.ta_tracking_pixel_url);
        try {
            new TripAdvisorTrackingTask(url).execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskBusinesses() {
        if (mIsDownloading) {
            return;
        }
        mIsDownloading = true;
        MyHistoryBusinessesTask task = new MyHistoryBusinessesTask(this);
        // The offset is the number of rows already in the adapter: after two full pages it is 20,
        // so the request starts at the 21st entry; with no page loaded it is 0.
        task.setOffset(mBusinessesList == null ? 0 : mHistoryAdapter.getCount());
        task.setLimit(10);
        MyHistoryActivitiesResult results = null;
        try {
            results = task.execute();
            if (results != null) {
                mBusinessesList = results;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a failed load too, with no page: the spinner goes and scrolling may ask again.
        execUI(3, results);
        mIsDownloading = false;
    }

    private void runTaskUpdateBusinessUI(MyHistoryActivitiesResult page) {
        mProgressBar.setVisibility(View.GONE);
        if(mBusinessesList != null) {
            // A page of fewer than ten items means no more history, so scrolling stops loading; a
            // full page lets the next scroll load again, which onInfiniteScrolled allows only at
            // exactly ten.
            if (mBusinessesList.itemCount < 10) {
                mListView.end();
            }
            else {
                mListView.ready();
            }
            // Without a new page the rows already listed stay as they are.
            if (page == null) {
                return;
            }
            // Passes the whole latest page to the adapter, which merges it with the rows it
            // already holds.
            mHistoryAdapter.addHistoryBusinesses(mBusinessesList);
            mHistoryAdapter.notifyDataSetChanged();
            mListView.invalidate();
            // Logs the impression only once per screen, using the first business of the first page
            // that has any.
            if (!mHistoryImpressionShown && mBusinessesList.itemCount > 0 && mBusinessesList.businesses != null && mBusinessesList.businesses.length > 0) {
                HistoryLogging.logMyHistoryBusinesses(mBusinessesList.businesses[0], mContext, "history_businesses");
                mHistoryImpressionShown = true;
            }
            // Holds the rows of every page loaded, as the adapter's merge puts them all into the
            // newest page; a page without businesses leaves it as it is. The clear-menu check and
            // the delete handler use it.
            if (mBusinessesList.businesses != null) {
                historyBusinessList.clear();
                Collections.addAll(historyBusinessList, mBusinessesList.businesses);
            }
        }
    }

    private void clearHistory() {
        execBG(11);
    }

    private void runTaskClearHistory() {
        DeleteMyHistoryTask task = new DeleteMyHistoryTask(this);

        try {
            DialogTask dialogTask = new DialogTask(this);
            dialogTask.setDialog(ClearMyHistoryDialog.class);
            Integer dialogResult = dialogTask.execute();

            // Only the positive button clears; any other result leaves history and screen
            // untouched. The result is unboxed, so a null result throws and is caught below.
            if(dialogResult.intValue() == DialogInterface.BUTTON_POSITIVE) {
                task.execute();
                // Closing the screen is handed to task 12 once the delete task has returned.
                execUI(12);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void updateClearHistoryUI() {
        YPBroadcast.myHistoryClearAll(mContext);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItem gives null past the end of the list, so such clicks do nothing.
        if (adapterView == mListView && mHistoryAdapter.getItem(position) != null) {
            MyHistoryBusiness business = (MyHistoryBusiness) mHistoryAdapter.getItem(position);
            if(business != null) {
                HistoryLogging.logBusinessItemClick(business, mContext, "history_businesses");
                BPPIntent bppIntent = new BPPIntent(mContext, BPPUtil.getBPPActivity());
                bppIntent.setBusiness(business.business);
                startActivity(bppIntent);
            }
        }
    }

    private final BroadcastReceiver historyClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A clear-all broadcast goes through the same confirmation dialog as the menu item.
            clearHistory();
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.MYHISTORY_CLEAR_ALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(historyClearReceiver, filter);
        Data.appSession().addListener(this);
    }

    private void unregisterBroadcastReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(historyClearReceiver);
        Data.appSession().removeListener(this);
    }

    @Override
    public void onSessionChanged(Session session, String key) {
        if (AppSession.USER.equals(key)) {
            User user = Data.appSession().getUser();
            // Signing out, or having no user at all, starts the clear flow with its confirmation
            // dialog.
            if(user == null || !user.isSignedInToYP()) {
                clearHistory();
            }
        }
    }

    @Override
    public void onSwipeOptions(View view, boolean isOpen) {
        // Only opening a row acts; closing one leaves the others as they are.
        if (isOpen) {
            // close other items
            closeOtherSwipeViews(view);
        }
    }

    @Override
    public void onSwipeDismiss(View view) {
    }

    @Override
    public void onSwipeCall(View view) {
    }

    /**
     * Only the visible child views are checked, since a ListView keeps row views just for what is
     * on screen.
     */
    private void closeOtherSwipeViews(View excluded) {
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == excluded || !(view instanceof SwipeOptionsView)) {
                continue;
            }

            SwipeOptionsView swipedOpenView = (SwipeOptionsView) view;
            if (swipedOpenView.isOptionsOpen()) {
                swipedOpenView.setOptionsOpen(false, true);
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Only the row delete button is handled, and its tag is expected to hold that row's
        // MyHistoryBusiness.
        if(view.getId() == R.id.mybook_business_button_delete) {
            MyHistoryBusiness business = (MyHistoryBusiness) view.getTag();
            execBG(5, business.timestamp);
            // The entry leaves the local list at once; when the last one goes, the menu item is
            // drawn in the hint text color.
            historyBusinessList.remove(business);
            if(historyBusinessList.size() == 0) {
                setToolbarMenuItemTextColor(getResources().getColor(R.color.common_hint_text_color));
            }
        }
    }

    @Override
    public void onInfiniteScrolled(InfiniteListView view) {
        // Loads more only when the last page was full at ten items; mBusinessesList is read here,
        // so a page must already have arrived.
        if (mBusinessesList.itemCount == 10) {
            execBG(1);
        }
    }
}
