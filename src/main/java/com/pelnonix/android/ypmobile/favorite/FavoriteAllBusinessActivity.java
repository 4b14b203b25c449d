/*
 * Shows a user's favorite businesses, either all of them or only those in one collection, with
 * sort buttons, paging, an empty state and collection edit and delete. The mode is fixed by
 * mCurrentCategory: null means all businesses, non-null means that collection, set from the
 * "category" extra or the collection picker. Work is requested by passing a task id to execBG or
 * execUI, and runTask dispatches each id to a runTask… method. The fetch methods store results in
 * mCategoryBusinesses and in the shared Data.myBookSession() state (sort, order, page, counts,
 * cached list), then post UI_TASK_MYBOOK_BUSINESS_UPDATE, which fills the adapter and the toolbar
 * title. Local broadcasts patch notes in place, mark the list stale for onResume, or trigger a
 * refetch.
 */
package com.pelnonix.android.ypmobile.favorite;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.intent.AddFavoriteCategoryIntent;
import com.pelnonix.android.ypmobile.intent.UGCSearchIntent;
import com.pelnonix.android.ypmobile.me.UserMybookCategoriesFragment;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesGetTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionGetTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsDeleteTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsGetTask;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes FavoriteDownloadListener callbacks such as downloadMoreData, updateBusinessCount and
 * businessDeleted, plus the collection picker, the sort radio group and the options sheet; most of
 * these end in the same task dispatcher.
 */
public class FavoriteAllBusinessActivity extends YPContainerActivity
		implements FavoriteDownloadListener, View.OnClickListener,UserMybookCategoriesFragment.OnCategorySelectedListener,RadioGroup.OnCheckedChangeListener, FavoriteOptionsFragment.OnOptionsClickListener
{
    /**
     * Task ids passed to execBG or execUI and dispatched by runTask; only their distinctness
     * matters here, and the value 5 is not used.
     */
    private static final int BG_TASK_BUSINESSES_REQUEST_ALL = 0;
    private static final int BG_TASK_REQUEST_CATEGORY = 1;
    private static final int BG_TASK_CATEGORIES_LIST_UPDATE = 2;
    private static final int UI_TASK_MYBOOK_SPINNER = 3;
    private static final int UI_TASK_MYBOOK_BUSINESS_UPDATE = 4;
    private static final int UI_TASK_MYBOOK_SHOW_TOAST = 6;
    private static final int BG_TASK_MYBOOK_DELETE_CATEGORY = 7;
    private static final int UI_TASK_MYBOOK_DELETE_BUSINESS = 8;
    private static final int UI_TASK_MYBOOK_ADD_BUSINESS = 9;

    private RecyclerView myBookRecyclerView;
    private LinearLayout mLoadingProgressBar;
    private ImageView bookProgressView;
    private FavoriteRecyclerAdapter adapter;
    private BroadcastReceiver m_receiver;
    /**
     * Collections shown by the picker, replaced only after a usable categories response; it stays
     * an ArrayList because showMyBookCategories casts it to one.
     */
    private List<FavoriteCategory> mCategoriesList = new ArrayList<FavoriteCategory>();
    /**
     * Zero-based page counter for the shown collection; runTaskBusinessRequestCategory asks for 10
     * * (nextCategoryPage + 1) rows and advances it only when more remain.
     */
    private int nextCategoryPage = 0;
    // This flag is used to remember if the favorite business list is updated.
    // If it is true it means the businesses shown here are out of date.
    private boolean updatedBusinessList = false;
    /**
     * Latest fetched business list, written by the fetch methods and read by
     * runTaskBusinessesUpdate and by onClickAdd, which hands it to the add-business search.
     */
    private ArrayList<Business> mCategoryBusinesses = new ArrayList<Business>();
    /**
     * Null selects the all-businesses view; when set, its name and count drive the toolbar title
     * and its code selects what is fetched.
     */
    private FavoriteCategory mCurrentCategory;
    /**
     * Orders by name and reads the session order on every compare, so "asc" gives A to Z and any
     * other value gives Z to A; rearrangeListAddBusiness uses it only when the session sorts by
     * name.
     */
    private static Comparator<Business> businessSorting = new Comparator<Business>() {

        @Override
        public int compare(Business b1, Business b2) {
            return "asc".equals(Data.myBookSession().getOrder()) ? b1.name.compareTo(b2.name) : b2.name.compareTo(b1.name);
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mybook_business_activity);
        // A missing "category" extra leaves mCurrentCategory null, so the screen opens in
        // all-businesses mode.
        if(getIntent() != null) mCurrentCategory = getIntent().getParcelableExtra("category");

        myBookRecyclerView = (RecyclerView) findViewById(R.id.mybook_business_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        myBookRecyclerView.setLayoutManager(layoutManager);
        // The boolean tells the adapter whether it starts in collection mode; onClick and
        // onCategorySelected change it later through setIsCategorySearch.
        adapter = new FavoriteRecyclerAdapter(this, this, myBookRecyclerView, (mCurrentCategory != null), getSupportFragmentManager());
        myBookRecyclerView.setAdapter(adapter);
        mLoadingProgressBar = (LinearLayout) findViewById(R.id.loading_progressbar);
        bookProgressView = findViewById(R.id.book_progress_view);

        // Loads the collection list right away so the filter picker already has data when it is
        // opened.
        execBG(BG_TASK_CATEGORIES_LIST_UPDATE);

        findViewById(R.id.mybook_filters).setOnClickListener(this);
        findViewById(R.id.zero_state_search).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.NOTE_ADDED");
        filter.addAction("com.pelnonix.android.NOTE_REMOVED");
        filter.addAction("com.pelnonix.android.NOTE_EDITED");
        filter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ADDED");
        filter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_REMOVED");
        filter.addAction("com.pelnonix.android.FAVORITE_SIGNED_IN");
        filter.addAction("com.pelnonix.android.FAVORITE_CHANGED");
        filter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ORGANIZED");
        m_receiver = new MyBroadcastReceiver();
        // Registered with the local broadcast manager and removed in onDestroy;
        // MyBroadcastReceiver decides what each listed action does.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);

        RadioGroup filter_sortby_radio_grp =  findViewById(R.id.filter_sortby_radio_grp);
        // The listener is attached before the stored sort is shown, so when the checks below
        // change the checked button, onCheckedChanged stores the sort and calls downloadFreshData,
        // which starts a business fetch.
        filter_sortby_radio_grp.setOnCheckedChangeListener(this);

        String sorting = Data.myBookSession().getSorting();
        String order = Data.myBookSession().getOrder();
        // Sorting "activity" selects the date button whatever the order; otherwise "desc" selects
        // Z-A, and any other order, null included, selects A-Z.
        if("activity".equals(sorting)) ((RadioButton)findViewById(R.id.filter_sortby_date)).setChecked(true);
        else if("desc".equals(order)) ((RadioButton)findViewById(R.id.filter_sortby_z_a)).setChecked(true);
        else ((RadioButton)findViewById(R.id.filter_sortby_a_z)).setChecked(true);

        setUpToolbar();
    }
    @Override
    protected void onResume() {
        super.onResume();
        getActionBarToolbar().setTitle(null);

        // The broadcast receiver only raises this flag, so the refetch waits until the screen is
        // visible again; clearing it first means several broadcasts cause a single refresh.
        if(updatedBusinessList){
            updatedBusinessList = false;
            downloadFreshData();
        }
    }

    /**
     * Inflates the custom action bar into the toolbar, with a back button and a title that shows
     * either the collection name and count or the fixed all-businesses text.
     */
    private void setUpToolbar() {
        ViewGroup toolbar = getActionBarToolbar();
        View actionBar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
        enableToolbarSearchBackButton(actionBar);
        if(mCurrentCategory != null) {
            // Title is the name followed by the count, e.g. a collection "Dinner" with count 7
            // shows "Dinner (7)".
            reformToolbarTitle(String.format("%s (%d)", mCurrentCategory.name, mCurrentCategory.count), actionBar, false);
        } else {
            reformToolbarTitle("All Favorite Businesses", actionBar, false);
        }

        toolbar.setTag(ToolbarMenuItem.MENU_ITEM_3DOT_ICON);
        toolbar.addView(actionBar);

        setAutoSizeToolbarText();

        // Runs after setAutoSizeToolbarText, so for names longer than 30 characters this fixed
        // 11.5sp size is the one left in place.
        if (mCurrentCategory != null && mCurrentCategory.name.length() > 30){
            TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.5f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the options sheet for the current collection, which is null in all mode; its edit,
        // delete and add choices return through onEditCollection, onDeleteCollection and
        // onAddBusiness.
        if(item.getItemId() == R.id.menu_item_primary) {
            FavoriteOptionsFragment fragment = FavoriteOptionsFragment.newInstance(mCurrentCategory);
            fragment.show(getSupportFragmentManager(), "com.pelnonix.android.ypmobile.favorite.FavoriteOptionsFragment");
            fragment.setOnOptionsClickListener(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the add-business search for the current collection and passes it the last fetched
     * list.
     */
    private void onClickAdd() {
        UGCSearchIntent intent = new UGCSearchIntent(this);
        intent.isFlowAddBusiness(mCurrentCategory, mCategoryBusinesses);
        // Request code 1 is handled in onActivityResult, which merges the businesses the search
        // returns into the shown rows.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
        super.onDestroy();
    }
    /**
     * Every id this class passes to execBG or execUI is routed here along with its parameters; an
     * unknown id does nothing.
     */
    @Override
    public void runTask(int taskId, Object... params) {
        switch(taskId) {
            case BG_TASK_BUSINESSES_REQUEST_ALL:
                runTaskBusinessesRequestAll();
                break;
            case BG_TASK_REQUEST_CATEGORY:
                runTaskBusinessRequestCategory();
                break;
            case BG_TASK_CATEGORIES_LIST_UPDATE:
                runTaskCategoriesListRequest();
                break;
            case UI_TASK_MYBOOK_SPINNER:
                runTaskMyBookSpinner(params);
                break;
            case UI_TASK_MYBOOK_BUSINESS_UPDATE:
                runTaskBusinessesUpdate(params);
                break;
            case UI_TASK_MYBOOK_DELETE_BUSINESS:
                runTaskBusinessDeleteRequest(params);
                break;
            case UI_TASK_MYBOOK_ADD_BUSINESS:
                runTaskBusinessAddRequest(params);
                break;
            case UI_TASK_MYBOOK_SHOW_TOAST:
                runTaskShowToast(params);
                break;
            case BG_TASK_MYBOOK_DELETE_CATEGORY:
                runTaskDeleteCategory();
                break;
            default:
        }
    }

    /**
     * params[0] must be a Business with a non-null impression, and the delete goes by its ypId; an
     * IOException gets the network message, and any other error, a bad cast included, gets the
     * generic one.
     */
    private void runTaskBusinessDeleteRequest(Object... params) {
        try {
            Business business = (Business)params[0];
            MyBookBusinessesDeleteTask deleteTask = new MyBookBusinessesDeleteTask(this);
            deleteTask.setYpid(business.impression.ypId);
            deleteTask.execute();
        } catch(IOException e) {
            showMessageDialog("Uh oh. Minor network issue.");
            e.printStackTrace();
        } catch (Exception e){
            showMessageDialog("Error. Please try again.");
            e.printStackTrace();
        }
    }
    /**
     * params[0] is the Business and params[1] the collection codes it should keep; businessDeleted
     * uses this to leave a business in its other collections when it is taken out of the shown
     * one.
     */
    private void runTaskBusinessAddRequest(Object... params) {
        try {
            Business business = (Business)params[0];
            String[] collections = (String[])params[1];
            MyBookBusinessesAddTask addTask = new MyBookBusinessesAddTask(this);
            addTask.setBusiness(business);
            addTask.setCollections(collections);
            addTask.execute();
        } catch(IOException e) {
            showMessageDialog("Uh oh. Minor network issue.");
            e.printStackTrace();
        } catch (Exception e){
            showMessageDialog("Error. Please try again.");
            e.printStackTrace();
        }
    }

    /**
     * Deletes the shown collection by code; the finally block hides the loading dialog and closes
     * the activity whether or not the delete worked, after showing an error message on failure.
     */
    private void runTaskDeleteCategory() {
        try{
            showLoadingDialog();
            MyBookCollectionsDeleteTask deleteTask = new MyBookCollectionsDeleteTask(this);
            deleteTask.setCollection(mCurrentCategory.code);
            deleteTask.execute();
            // Reached only when execute did not throw, so the change is broadcast only after the
            // delete call returned.
            YPBroadcast.myBookChanged(this);
        } catch(Exception e){
            showMessageDialog("Uh oh. Minor network issue.", "We couldn't complete your request.");
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
            finish();
        }
    }

    /**
     * Shows the spinner, then refetches from the first row in the current mode; the result comes
     * back through UI_TASK_MYBOOK_BUSINESS_UPDATE, which hides the spinner again.
     */
    private void downloadFreshData(){
        execUI(UI_TASK_MYBOOK_SPINNER, true);
        // Start download data again.
        if(mCurrentCategory != null) {
            execBG(BG_TASK_REQUEST_CATEGORY);
        } else {
            execBG(BG_TASK_BUSINESSES_REQUEST_ALL);
        }
    }

    /**
     * params[0] is the id of the fetch that produced the data; the spinner is hidden in every
     * case, but the rows and the title change only when that id matches the current mode.
     */
    private void runTaskBusinessesUpdate(Object... params) {
        execUI(UI_TASK_MYBOOK_SPINNER, false);
        final int taskId = (Integer)params[0];

        /* Set the 'Filter by' button to reflect what action will be taken
        filtering. If mCurrentCategory is set then we're currently showing
        businesses that have been filtered by that category so the button
        should show 'show all'. If mCurrentCategory is null then this is the
        default page showing all businesses and the button should say 'filter
        by collection'
         */
        ((TextView)findViewById(R.id.mybook_filters)).setText((mCurrentCategory != null) ? R.string.show_All : R.string.filter_by_Collection);

        // Drops results meant for the other mode, e.g. an all-businesses result that arrives after
        // a collection was picked leaves the collection rows alone.
        if((mCurrentCategory == null && taskId == BG_TASK_BUSINESSES_REQUEST_ALL) ||
                (mCurrentCategory != null && taskId == BG_TASK_REQUEST_CATEGORY)) {
            // An empty fetch does not replace the adapter data, so the previous rows stay, and the
            // empty state is decided from what the adapter then holds.
            if(!mCategoryBusinesses.isEmpty()) {
                adapter.setDataList(mCategoryBusinesses);
            }
            setZeroStateCategory(adapter.getDataList().isEmpty());

            if(mCurrentCategory == null) {
                // Override toolbar title again when fetching is done.
                int totalCount = Data.myBookSession().getTotalBusinessesCount();
                // A stored total of zero clears the rows that the empty-list guard above left in
                // place.
                if(totalCount == 0){
                    adapter.clearList();
                }
                TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
                toolbarTitle.setText(String.format("All Favorite Businesses (%d)", totalCount));
                // Width is in pixels; a title view 775 wide or narrower gets a fixed 18sp before
                // setAutoSizeToolbarText runs.
                if(getActionBarToolbar().findViewById(R.id.toolbar_center_title_item).getWidth() <= 775) {
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                }
            } else {
                TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
                toolbarTitle.setText(String.format("%s (%d)", mCurrentCategory.name, mCurrentCategory.count));
            }
            setAutoSizeToolbarText();
        }
    }
    /**
     * Switches between the empty-state panel and the list; while empty, the three sort buttons are
     * neither clickable nor enabled.
     */
    private void setZeroStateCategory(boolean isZero){
        if(isZero){
            // Show zero-state view, hide business list
            findViewById(R.id.zero_state_container).setVisibility(View.VISIBLE);
            myBookRecyclerView.setVisibility(View.GONE);
            // Disable sort options
            findViewById(R.id.filter_sortby_date).setClickable(false);
            findViewById(R.id.filter_sortby_a_z).setClickable(false);
            findViewById(R.id.filter_sortby_z_a).setClickable(false);
            findViewById(R.id.filter_sortby_date).setEnabled(false);
            findViewById(R.id.filter_sortby_a_z).setEnabled(false);
            findViewById(R.id.filter_sortby_z_a).setEnabled(false);
            ((TextView)findViewById(R.id.zero_state_command)).setTypeface(Typefaces.get(this, "Roboto-Medium.ttf"));
            // A single 8dp round drawable is shared as the bullet of all three empty-state lines.
            ShapeDrawable bullet = new ShapeDrawable(new OvalShape());
            bullet.getPaint().setColor(Color.parseColor("#3CADC9"));
            bullet.setIntrinsicHeight(ViewUtil.convertDp(8, this));
            bullet.setIntrinsicWidth(ViewUtil.convertDp(8, this));
            ((TextView)findViewById(R.id.zero_state_bullet_0)).setCompoundDrawablesWithIntrinsicBounds(bullet, null, null, null);
            ((TextView)findViewById(R.id.zero_state_bullet_1)).setCompoundDrawablesWithIntrinsicBounds(bullet, null, null, null);
            ((TextView)findViewById(R.id.zero_state_bullet_2)).setCompoundDrawablesWithIntrinsicBounds(bullet, null, null, null);
            // In the empty state the filter button stays enabled only in collection mode, where
            // onClick uses it to return to all businesses.
            findViewById(R.id.mybook_filters).setEnabled(mCurrentCategory != null);
        } else {
            // Hide zero-state view, show business list
            findViewById(R.id.zero_state_container).setVisibility(View.GONE);
            myBookRecyclerView.setVisibility(View.VISIBLE);
            // Enable sort options
            findViewById(R.id.filter_sortby_date).setClickable(true);
            findViewById(R.id.filter_sortby_a_z).setClickable(true);
            findViewById(R.id.filter_sortby_z_a).setClickable(true);
            findViewById(R.id.filter_sortby_date).setEnabled(true);
            findViewById(R.id.filter_sortby_a_z).setEnabled(true);
            findViewById(R.id.filter_sortby_z_a).setEnabled(true);
            findViewById(R.id.mybook_filters).setEnabled(true);
        }
    }
    /**
     * Sizes the toolbar title; collection titles are limited to one line, and below Android O a
     * fixed size is picked instead of auto-sizing.
     */
    private void setAutoSizeToolbarText() {
        if (mCurrentCategory != null){
            TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
            toolbarTitle.setMaxLines(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TextView)getActionBarToolbar().findViewById(R.id.toolbar_center_title_item))
                        .setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
                ((TextView)getActionBarToolbar().findViewById(R.id.toolbar_center_title_item)).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            } else {
                TextView tv = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
                // The thresholds count the whole title, count included: a 45-character title is
                // over 40 but not over 50, so it gets 10.5sp, and 30 characters or fewer get
                // 17.5sp.
                if(tv.getText().toString().length() > 50){
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.5f);
                } else if(tv.getText().toString().length() > 40){
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f);
                } else if(tv.getText().toString().length() > 30){
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
                } else {
                    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.5f);
                }
            }
        } else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TextView)getActionBarToolbar().findViewById(R.id.toolbar_center_title_item))
                        .setAutoSizeTextTypeUniformWithConfiguration(16, 20, 1, TypedValue.COMPLEX_UNIT_SP);
                ((TextView)getActionBarToolbar().findViewById(R.id.toolbar_center_title_item)).setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
            } else {
                TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
                // Below Android O the all-businesses title always gets a fixed 18sp.
                toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
        }
    }

    /**
     * params[0] is true to show and false to hide; the change is posted with runOnUiThread, so
     * callers need not be on the UI thread, and nothing happens until onCreate has found the list
     * view.
     */
    private void runTaskMyBookSpinner(Object... params) {
        final Boolean isStart = (Boolean)params[0];
        if (myBookRecyclerView != null) {
            runOnUiThread(() -> {
                if (isStart) {
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                    // Plays the raw book GIF and hides the empty state so it does not show behind
                    // the spinner.
                    Glide.with(FavoriteAllBusinessActivity.this).asGif().load(R.raw.book_progress)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .into(bookProgressView);
                    setZeroStateCategory(false);
                } else {
                    // Clears the GIF from its view through ImageLoadingUtil, then hides the
                    // container.
                    ImageLoadingUtil.getInstance().clearGlideImage(getApplicationContext(), bookProgressView);
                    mLoadingProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Always starts at offset 0 and grows the limit by 10 per page: a stored page of 0 gives page
     * 1 and limit 10, and the next call gives page 2 and limit 20, so each load returns the whole
     * list up to that point.
     */
    public void runTaskBusinessesRequestAll() { // Load default page with ALL favorited businesses
        int currentPage = Data.myBookSession().getCurrentPage() + 1;
        int limitFetchNum = 10 * currentPage;
        Business[] businesses = null;
        int totalCount = 0;
        JSONArray jsonArray;
        boolean fetched = false;
        FavoriteCategory requestedCategory = mCurrentCategory;

        try {
            JSONObject jsonObject;
            MyBookBusinessesGetTask getTask = new MyBookBusinessesGetTask(this);
            getTask.setOffset(0);
            getTask.setLimit(limitFetchNum);
            getTask.setSort(Data.myBookSession().getSorting());
            getTask.setOrder(Data.myBookSession().getOrder());

            jsonObject = getTask.execute();
            // A response without "total_count" gives -1, and onClick later uses a negative total
            // to leave the count out of the title.
            totalCount = jsonObject.optInt("total_count", -1);
            jsonArray = jsonObject.optJSONArray("businesses");
            if(jsonArray != null && jsonArray.length() > 0) {
                // An empty or missing array leaves businesses null, so mCategoryBusinesses is not
                // replaced below.
                businesses = Business.parseArray(jsonArray);
            }
            fetched = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The page, count and list are stored only after a successful fetch. A failure keeps
            // the previous session values.
            if (fetched) {
                Data.myBookSession().setCurrentPage(currentPage);
                Data.myBookSession().setBusinessesTotalCount(totalCount);
                // More pages exist while the rows asked for are fewer than the total, e.g. limit
                // 20 with 23 businesses sets the flag.
                Data.myBookSession().setHasNextPage(limitFetchNum < totalCount);
                Data.myBookSession().setBusinesses(businesses);
            }
            if (businesses != null) mCategoryBusinesses = new ArrayList<Business>(Arrays.asList(businesses));
            // Posted even after a failure so the spinner is hidden; the id tells
            // runTaskBusinessesUpdate which mode the data belongs to.
            execUI(UI_TASK_MYBOOK_BUSINESS_UPDATE, BG_TASK_BUSINESSES_REQUEST_ALL);
            // The collection was captured at the start, and mCurrentCategory is cleared only if it
            // still holds that same object, so a collection picked while this request ran stays
            // selected.
            if (mCurrentCategory == requestedCategory) mCurrentCategory = null;
        }
    }
    /**
     * Uses the same growing-limit scheme as runTaskBusinessesRequestAll, but counts pages in
     * nextCategoryPage and reads from the collection given by mCurrentCategory.code, which must be
     * set.
     */
    public void runTaskBusinessRequestCategory() { // Load selected category data
        int limitFetchNum = 10 * (nextCategoryPage + 1);
        int totalCount = 0;

        try {
            // search businesses under category
            try {
                JSONObject jsonObject;
                JSONArray jsonArray;
                MyBookCollectionGetTask getTask = new MyBookCollectionGetTask(this);
                getTask.setOffset(0);
                getTask.setLimit(limitFetchNum);
                getTask.setSort(Data.myBookSession().getSorting());
                getTask.setOrder(Data.myBookSession().getOrder());
                getTask.setCollection(mCurrentCategory.code);
                jsonObject = getTask.execute();
                jsonArray = jsonObject.optJSONArray("businesses");
                if(jsonArray != null && jsonArray.length() > 0) {
                    // Each call replaces the list with a new one; an empty or missing array gives
                    // an empty list instead of keeping the old rows.
                    mCategoryBusinesses = new ArrayList<Business>(Arrays.asList(Business.parseArray(jsonArray)));
                } else {
                    mCategoryBusinesses = new ArrayList<Business>();
                }
                // The count comes from the nested collection object; a missing field throws and is
                // caught, leaving totalCount at 0.
                totalCount = jsonObject.getJSONObject("collection").getInt("count");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Runs after success or failure, and after a failure totalCount is 0, so the count
            // becomes 0 and no next page is flagged. Example: page 0, limit 10 and count 23 set
            // the flag and move to page 1, so the next call asks for 20.
            mCurrentCategory.count = totalCount;
            Data.myBookSession().setHasCategoryNextPage(limitFetchNum < mCurrentCategory.count);
            if(limitFetchNum < mCurrentCategory.count) nextCategoryPage++;
            execUI(UI_TASK_MYBOOK_BUSINESS_UPDATE, BG_TASK_REQUEST_CATEGORY);
        }
    }


    /**
     * Fetches the collections, newest activity first, and replaces mCategoriesList; a missing
     * array with a total of 0, or no total at all, means an empty list, while a missing array with
     * a nonzero total keeps the old list.
     */
    private void runTaskCategoriesListRequest() {
        try {
            FavoriteCategory[] categories = null;
            MyBookCollectionsGetTask getTask = new MyBookCollectionsGetTask(this);
            getTask.setSort("activity");
            getTask.setOrder("desc");
            JSONObject jo = getTask.execute();

            int totalCount = jo.optInt("total_count");
            JSONArray ja = jo.optJSONArray("collections");

            if(ja != null) categories = FavoriteCategory.parseArray(ja);
            else if(totalCount == 0) categories = new FavoriteCategory[0];

            // Download could have been unsuccessful
            if(categories == null) return;
            mCategoriesList.clear();
            Collections.addAll(mCategoriesList, categories);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private void runTaskShowToast(Object... params) {
        // params[0] must be a CharSequence, shown as a short toast.
        Toast.makeText(this, (CharSequence)params[0], Toast.LENGTH_SHORT).show();
    }
    /**
     * Picks which fetch runs for the current mode; the page counters are advanced inside the fetch
     * methods.
     */
    @Override
    public void downloadMoreData() {
        // Load the next page of businesses
        if(mCurrentCategory != null){
            execBG(BG_TASK_REQUEST_CATEGORY);
        } else {
            execBG(BG_TASK_BUSINESSES_REQUEST_ALL);
        }
    }
    /**
     * Rewrites the toolbar count from mCurrentCategory.count or the session total, as updated by
     * deletes and fetches, then applies the title sizing again.
     */
    @Override
    public void updateBusinessCount() {
        if(mCurrentCategory != null) {
            TextView category_countTv = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
            category_countTv.setText(String.format("%s (%d)", mCurrentCategory.name, mCurrentCategory.count));
        } else {
            int totalCount = Data.myBookSession().getTotalBusinessesCount();
            TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
            toolbarTitle.setText(String.format("All Favorite Businesses (%d)",  totalCount));
            if(getActionBarToolbar().findViewById(R.id.toolbar_center_title_item).getWidth() <= 775) {
                toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            }
        }
        setAutoSizeToolbarText();
    }

    /**
     * In collection mode a removed business is not deleted but saved again with only its other
     * collections, e.g. a business in A and B removed while viewing A is added back with [B]. It
     * is deleted outright when no other collection remains, or in all mode.
     */
    @Override
    public void businessDeleted(Business business) {
        // Marks the result as OK for whichever activity started this one.
        setResult(RESULT_OK);
        List<String> codeList = new ArrayList<>();
        if (business.collections != null) {
            for (final FavoriteCategory category : business.collections) {
                if (mCurrentCategory != null && !category.code.equals(mCurrentCategory.code)) {
                    codeList.add(category.code);
                }
                // Matches collections by name, lowers each match's count by one, and copies the
                // new count into mCurrentCategory when it is the collection being shown.
                for(FavoriteCategory favCategory : mCategoriesList) {
                    if (category.name.equals(favCategory.name)) {
                        favCategory.count = favCategory.count - 1;
                        if(mCurrentCategory != null && mCurrentCategory.name.equals(favCategory.name)){
                            mCurrentCategory.count = favCategory.count;
                        }
                    }
                }
            }
            // The flag picks the collection-removed toast; it is true only in collection mode when
            // the business still belongs to other collections.
            showMyBookRemovedToast(business, codeList.size() > 0);
        }

        if(mCurrentCategory != null && codeList.size() > 0) {
            execBG(UI_TASK_MYBOOK_ADD_BUSINESS, business, codeList.toArray(new String[codeList.size()]));
        } else {
            execBG(UI_TASK_MYBOOK_DELETE_BUSINESS, business);
        }
        // The empty state is worked out again from the adapter's current rows.
        setZeroStateCategory(adapter.getDataList().size() == 0);
    }

    /**
     * With isRemove true in collection mode, the message names the collection; otherwise it is the
     * general removal message for the business.
     */
    private void showMyBookRemovedToast(Business business, boolean isRemove) {
        execUI(UI_TASK_MYBOOK_SHOW_TOAST, (mCurrentCategory != null && isRemove) ? UIUtil.formatCategoryRemoved(mCurrentCategory.name) : UIUtil.formatMybookRemoved(business));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.mybook_filters:
                // In all mode the button opens the collection picker; in collection mode it
                // returns to all businesses, without a new fetch if the session still holds a
                // list.
                if(mCurrentCategory == null) {
                    showMyBookCategories();
                } else {
                    TextView mybook_filtersBtn = (TextView)findViewById(R.id.mybook_filters);
                    mybook_filtersBtn.setText(getString(R.string.filter_by_Collection));
                    mCurrentCategory = null;
                    adapter.setIsCategorySearch(false);
                    adapter.clearList();
                    Data.myBookSession().setHasCategoryNextPage(false);
                    int totalCount = Data.myBookSession().getTotalBusinessesCount();
                    TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
                    // A negative total, as stored when a response had none, gives a title without
                    // a count.
                    toolbarTitle.setText(String.format((totalCount >= 0) ? "All Favorite Businesses (%d)" : "All Favorite Businesses", totalCount));
                    setAutoSizeToolbarText();

                    if(getActionBarToolbar().findViewById(R.id.toolbar_center_title_item).getWidth() <= 775) {
                        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    }

                    // Reuses the all-businesses list cached in the session by the last successful
                    // fetch; an empty or missing cache calls downloadFreshData instead.
                    Business[] businesses = getBusinessesFromSession();
                    setZeroStateCategory(businesses == null || businesses.length <= 0);
                    if(businesses != null && businesses.length > 0){
                        adapter.setDataList(new ArrayList<>(Arrays.asList(businesses)));
                    } else {
                        downloadFreshData();
                    }
                }
            break;
        case R.id.zero_state_search:
            onClickAdd();
            break;
        }
    }

    /**
     * Switches to collection mode: clears the rows, shows the spinner and fetches the chosen
     * collection. Checking the date button makes onCheckedChanged store activity sorting when it
     * changes the selection.
     */
    @Override
    public void onCategorySelected(FavoriteCategory category) {
        mCurrentCategory = category;
        adapter.setIsCategorySearch(true);
        TextView mybook_filtersBtn = (TextView)findViewById(R.id.mybook_filters);
        mybook_filtersBtn.setText(getString(R.string.show_All));
        ((RadioButton)findViewById(R.id.filter_sortby_date)).setChecked(true);

        adapter.clearList();
        execUI(UI_TASK_MYBOOK_SPINNER, true);
        execBG(BG_TASK_REQUEST_CATEGORY);
    }
    public void showMyBookCategories(){
        FragmentManager fm = getSupportFragmentManager();
        // Passes the cached collections, which can still be empty if the categories request has
        // not finished or did not succeed.
        UserMybookCategoriesFragment categoriesFragment = UserMybookCategoriesFragment.newInstance((ArrayList<FavoriteCategory>)mCategoriesList);
        categoriesFragment.show(fm, "category_fragment");
    }
    /**
     * Puts the note first in the array and marks the business as having notes; a null notes array
     * counts as empty.
     */
    private void insertNote(Business businessMap, BusinessNote note) {
        int len = 0;
        if (businessMap.notes != null) len = businessMap.notes.length;
        BusinessNote[] notes = new BusinessNote[len + 1];
        notes[0] = note;
        for (int i = 0; i < len; i++) {
            notes[i + 1] = businessMap.notes[i];
        }
        businessMap.notes = notes;
        businessMap.hasNote = true;
    }
    /**
     * Keeps every note whose timestamp differs from the given one, and hasNote follows whether any
     * are left; a null or empty array is left as it is.
     */
    private void removeNote(Business businessMap, BusinessNote note) {
        BusinessNote[] prevNotes = businessMap.notes;
        if (prevNotes == null || prevNotes.length == 0){
            return;
        }

        List<BusinessNote> newList = new ArrayList<BusinessNote>();
        for (BusinessNote bNote : prevNotes) {
            if (note.timestamp != bNote.timestamp){
                newList.add(bNote);
            }
        }
        BusinessNote[] newNotes = new BusinessNote[newList.size()];
        newList.toArray(newNotes);
        businessMap.notes = newNotes;
        businessMap.hasNote = newNotes.length > 0;
    }
    /**
     * Note changes are patched into the session list in place; add, remove and sign-in only mark
     * the list stale for onResume; an organize event refetches at once; and a favorites change
     * reloads the collections.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Edited notes are handled like added ones: the old entry with the same timestamp is
            // dropped and the note is prepended.
            if ("com.pelnonix.android.NOTE_ADDED".equals(action) || "com.pelnonix.android.NOTE_EDITED".equals(action)) { //checking for both edit and add
                onReceiveNoteAdded(intent);
            } else if ("com.pelnonix.android.NOTE_REMOVED".equals(action)) {
                onReceiveNoteRemoved(intent);
            } else if ("com.pelnonix.android.FAVORITE_BUSINESS_ADDED".equals(action)
                    || "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED".equals(action)
                    || "com.pelnonix.android.FAVORITE_SIGNED_IN".equals(action)) {
                // Business is bookmarked, updated data needed.
                updatedBusinessList = true;
            } else if ("com.pelnonix.android.FAVORITE_BUSINESS_ORGANIZED".equals(action)) {
                downloadFreshData();
            } else if ("com.pelnonix.android.FAVORITE_CHANGED".equals(action)) {
                execBG(BG_TASK_CATEGORIES_LIST_UPDATE);
            }
        }
        /**
         * Finds the business by ypId in the session list; the row to redraw comes from the
         * "businessPosition" extra, which defaults to 0, not from the search.
         */
        private void onReceiveNoteAdded(Intent intent) {
            BusinessNote note = intent.getParcelableExtra("note");
            int businessPosition = intent.getIntExtra("businessPosition",0);
            Business businesses[] = getBusinessesFromSession();

            if (note == null || note.ypid == null || businesses == null){ return; }

            for (Business business : businesses) {
                if (business.impression == null || business.impression.ypId == null){ continue; }
                if(note.ypid.equals(business.impression.ypId)) {
                    removeNote(business, note);
                    insertNote(business, note);
                    break;
                }
            }
            // Runs even when no business matched, redrawing the position named in the intent.
            adapter.notifyItemChanged(businessPosition);
        }
        /**
         * Works like onReceiveNoteAdded but only removes the note whose timestamp matches.
         */
        private void onReceiveNoteRemoved(Intent intent) {
            BusinessNote note = intent.getParcelableExtra("note");
            int businessPosition = intent.getIntExtra("businessPosition",0);
            Business businesses[] = getBusinessesFromSession();

            if (note == null || note.ypid == null || businesses == null){ return; }

            for (Business business : businesses) {
                if (business.impression == null || business.impression.ypId == null){ continue; }
                if(note.ypid.equals(business.impression.ypId)) {
                    removeNote(business, note);
                    break;
                }
            }
            adapter.notifyItemChanged(businessPosition);
        }
    }
    /**
     * Maps the checked button to session sorting: date gives activity ascending, A-Z gives name
     * ascending, and Z-A gives name descending; each change refetches so the server applies the
     * new order.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int radio_grp_id = group.getId();
        if(radio_grp_id == R.id.filter_sortby_radio_grp){
            if(((RadioButton)findViewById(R.id.filter_sortby_date)).isChecked()){
                Data.myBookSession().setSorting("activity");
                Data.myBookSession().setOrder("asc");
            }
            else if(((RadioButton)findViewById(R.id.filter_sortby_a_z)).isChecked()) {
                Data.myBookSession().setSorting("name");
                Data.myBookSession().setOrder("asc");
            } else if(((RadioButton)findViewById(R.id.filter_sortby_z_a)).isChecked()) {
                Data.myBookSession().setSorting("name");
                Data.myBookSession().setOrder("desc");
            }
            // Need to retrive data back.
            downloadFreshData();
        }
    }

    /**
     * The session array shared with the fetch methods; it is null before the first successful
     * fetch or after one that returned no rows.
     */
    private Business[] getBusinessesFromSession() {
        return Data.myBookSession().getBusinesses();
    }
    /**
     * Opens the collection editor with request code 0; the edited name, description and icon come
     * back through onActivityResult.
     */
    @Override
    public void onEditCollection() {
        AddFavoriteCategoryIntent intent = new AddFavoriteCategoryIntent(this);
        intent.setCategory(mCurrentCategory);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from onEditCollection and needs mCurrentCategory to be set; the
        // count is kept, and only the text fields and the title change.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                mCurrentCategory.name = data.getStringExtra("name");
                mCurrentCategory.description = data.getStringExtra("description");
                mCurrentCategory.icon = data.getStringExtra("iconId");

                TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
                toolbarTitle.setText(String.format("%s (%d)", mCurrentCategory.name, mCurrentCategory.count));
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null && mCurrentCategory != null) {
                // Clearing the stale flag stops onResume from refetching, since the returned
                // businesses are merged locally instead.
                updatedBusinessList = false;
                ArrayList<Business> businessArrayList = data.getParcelableArrayListExtra("businesses");
                rearrangeListAddBusiness(businessArrayList);
            }
        }
    }

    /**
     * Merges returned businesses with the shown rows, walking both lists by index and skipping any
     * ypId already taken. Returned ones go to the front, each ahead of the one before it; shown
     * ones are appended in order. E.g. returned [X, Y] and shown [A, X, B] give [Y, X, A, B]. Name
     * sorting then reorders the result; activity sorting keeps this merge order.
     */
    private void rearrangeListAddBusiness(ArrayList<Business> businessArrayList) {
        ArrayList<Business> rearrangeList = new ArrayList<>();
        ArrayList<String> checkYpId = new ArrayList<>();
        // The loop bound is the longer list's size so both lists are fully visited; every business
        // in them needs a non-null impression.
        int businessRequestCount = Math.max(businessArrayList.size(), adapter.getDataList().size());

        for(int i =0; i < businessRequestCount; i ++){
            if(i < businessArrayList.size() && !checkYpId.contains(businessArrayList.get(i).impression.ypId)){
                checkYpId.add(businessArrayList.get(i).impression.ypId);
                rearrangeList.add(0, businessArrayList.get(i));
            }
            if(i < adapter.getDataList().size() && !checkYpId.contains(adapter.getDataList().get(i).impression.ypId)){
                checkYpId.add(adapter.getDataList().get(i).impression.ypId);
                rearrangeList.add(adapter.getDataList().get(i));
            }
        }
        if("name".equals(Data.myBookSession().getSorting())) Collections.sort(rearrangeList, businessSorting);
        adapter.setDataList(rearrangeList);
        setZeroStateCategory(rearrangeList.size() == 0);
        // The collection count becomes the merged size only when the search returned something,
        // and the title is redrawn to match.
        if(mCurrentCategory != null && businessArrayList.size() > 0) {
            mCurrentCategory.count = rearrangeList.size();
            TextView toolbarTitle = (TextView) getActionBarToolbar().findViewById(R.id.toolbar_center_title_item);
            toolbarTitle.setText(String.format("%s (%d)", mCurrentCategory.name, mCurrentCategory.count));
            setAutoSizeToolbarText();
        }
    }

    /**
     * Only in collection mode: asks for confirmation, and YES schedules runTaskDeleteCategory,
     * which closes the screen afterwards; CANCEL only dismisses the dialog.
     */
    @Override
    public void onDeleteCollection() {
        if (mCurrentCategory != null) {
            AlertDialog.Builder _alertdialog = new AlertDialog.Builder(this);
            _alertdialog.setTitle(null);
            _alertdialog
                    .setCancelable(false)
                    .setMessage(Html.fromHtml("<font color='#888888'>Are you sure you want to delete this collection?</font>"))
                    .setPositiveButton(Html.fromHtml("<font color='#067AB4'>YES</font>"), (dialog, id) ->
                            execBG(BG_TASK_MYBOOK_DELETE_CATEGORY))
                    .setNegativeButton(Html.fromHtml("<font color='#067AB4'>CANCEL</font>"), (dialog,which) ->
                            dialog.cancel());
            AlertDialog alert = _alertdialog.create();
            alert.show();

        }
    }

    /**
     * The options sheet's add choice takes the same path as the empty-state search button.
     */
    @Override
    public void onAddBusiness() {
        onClickAdd();
    }
}
