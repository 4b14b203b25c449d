/*
 * Builds the favorites screen, which has three sections: up to three recently saved businesses, a
 * horizontal strip of collections, and up to three saved coupons. Each load or redraw is a
 * numbered task. Calls to execBG and execUI pass ids that match the cases in runTask. The network
 * tasks parse responses into the activity's fields, the shared myBookSession and appSettings. They
 * then queue ids 9, 10 or 11, and those ids redraw the views. Loads start in onCreate and run
 * again on sign-in changes, on returns from child screens and on local favorite or note
 * broadcasts.
 */
package com.pelnonix.android.ypmobile.favorite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessCoupon;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.BusinessNote;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.YPUserAction;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.dialog.RateTheAppDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.favorite.coupon.CouponActivity;
import com.pelnonix.android.ypmobile.intent.AddFavoriteCategoryIntent;
import com.pelnonix.android.ypmobile.intent.FavoriteAllBusinessIntent;
import com.pelnonix.android.ypmobile.intent.JoinLandingIntent;
import com.pelnonix.android.ypmobile.intent.SettingsIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.me.CouponAdapter;
import com.pelnonix.android.ypmobile.me.UserMybookCategoriesFragment;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsGetTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCouponsGetTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookTabsGetTask;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.util.ImageLoadingUtil;
import com.pelnonix.android.ypmobile.util.RateMeDialogUtil;
import com.pelnonix.android.ypmobile.view.FavoriteMiniBusinessView;
import com.pelnonix.android.ypmobile.view.UserCategoryGridItem;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesActivity extends YPContainerActivity implements View.OnClickListener, Session.Listener, UserMybookCategoriesFragment.OnCategorySelectedListener, FavoriteOrganizeTasks.OnShowProgressListener, FavoriteOrganizeTasks.ActivityInterface
{
    /**
     * Number of recent-business rows in the layout, ids mybook_recent_v_1 to mybook_recent_v_3. It
     * is also the count above which the businesses "view all" link appears.
     */
    private static final int            MYBOOK_BUSINESS_COUNT         = 3;
    /**
     * Request code for screens opened from this one. Returning with RESULT_OK reloads tasks 3 and
     * 5.
     */
    private static final int MYBOOK_BUSINESS_CODE           = 100;
    /**
     * Request code for the join landing screen opened from the add-collection tile.
     * onActivityResult resumes adding a collection only if the user is signed in afterwards.
     */
    private static final int REQUEST_CODE_RETURN_FROM_SIGNIN = 101;

    /**
     * Read once at construction. onSessionChanged compares it by reference to spot a different
     * user object.
     */
    private User         mUser = Data.appSession().getUser();


    /**
     * Filled by task 3 from "recent_businesses". It stays null when that array is absent or the
     * user signs out. Task 102 edits its notes in place.
     */
    private Business[]           mRecentBusinesses;
    /**
     * Saved-business total shown in the header. It is raised to at least the number of recent
     * businesses.
     */
    private int                  mFavoriteBusinessesCount;

    private FavoritesBroadcastReceiver mReceiver;
    /**
     * previousAction and previousActionTimeStamp hold the last broadcast the receiver handled. The
     * receiver uses them to drop an immediate repeat. The empty start value never equals a real
     * action, so the first broadcast always gets through.
     */
    private String previousAction = "";
    private long previousActionTimeStamp = 0;

    private RecyclerView recyclerView;
    private LinearLayout loadingProgressBar;
    private ImageView bookProgressView;
    private int mFavoriteCouponsCount = 0;
    /**
     * Recent saved coupons from task 3, each wrapped as a Business with exactly one coupon. The
     * coupon section and recheckUi decide whether to show anything from this field alone.
     */
    private Business[] mRecentCoupons = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setCurrentBottomNavId(R.id.action_favorites);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        recyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);
        loadingProgressBar = (LinearLayout) findViewById(R.id.loading_progressbar);
        bookProgressView = (ImageView) findViewById(R.id.book_progress_view);
        // Adds the logging click listener to every view under the decor view, so taps are logged
        // as well as handled.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // The receiver is registered before the first loads are queued, so a favorite change
        // during loading still triggers a refresh.
        mReceiver = new FavoritesBroadcastReceiver();
        updateBroadcastListeners();

        if(mUser != null && mUser.profile != null && mUser.profile.userId != null)
        {
            execBG(1, mUser.profile.userId);
        }
        else
        {
            execUI(2, false);
        }

        // After this the activity gets session changes through onSessionChanged. onDestroy removes
        // it again.
        Data.appSession().addListener(this);

        // Shows the book animation until task 10 or 9 hides it. Task 10 runs on success and on
        // failure of task 3.
        showLoadingProgress();

        // Task 3 loads recent businesses, recent coupons and counts, then redraws through task 10.
        // Task 5 loads collections and redraws through task 11.
        execBG(3);
        execBG(5);
        logPageView();
    }

    private void updateBroadcastListeners()
    {
        // Listens only on the app's local broadcast bus. FavoritesBroadcastReceiver decides which
        // tasks each action reloads.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ADDED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_REMOVED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_COUPON_ADDED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_COUPON_REMOVED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_SCOPE_CHANGED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_CHANGED");
        intentFilter.addAction("com.pelnonix.android.FAVORITE_BUSINESS_ORGANIZED");
        intentFilter.addAction("com.pelnonix.android.NOTE_ADDED");
        intentFilter.addAction("com.pelnonix.android.NOTE_EDITED");
        intentFilter.addAction("com.pelnonix.android.NOTE_REMOVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private void configureMyBookRecentList()
    {
        // Only called when mRecentBusinesses is non-null and non-empty.
        int length = mRecentBusinesses.length;
        if (length > 0)
        {
            // make recent business container visible
            findViewById(R.id.user_profile_mybook_stats_view).setVisibility(View.VISIBLE);
            findViewById(R.id.viewCouponHeaderMargin).setVisibility(View.VISIBLE);
            FavoriteMiniBusinessView v;
            // Row views are looked up by building the resource name from the 1-based index. A row
            // whose view is not found is skipped. Every filled row except the last gets a bottom
            // divider.
            for (int i = 0; i < length; i++) {
                int resId = getResId(getPackageName() + ":id/mybook_recent_v_%d", i+1);
                v = ((FavoriteMiniBusinessView)findViewById(resId));
                if (v != null)
                {
                    v.setData(mRecentBusinesses[i], i);
                    v.setVisibility(View.VISIBLE);
                    v.setSupportFragmentManager(getSupportFragmentManager());
                    v.setOptionsEnabled(false);
                    v.invalidate();
                    if (i+1 < length)
                        v.showBottomDivider();
                }
            }

            // Hides the unused rows, counting down from the last. Example: with 2 recent
            // businesses, i starts at 3 and only row 3 is hidden. Rows 1 and 2 are filled, and
            // only row 1 has a divider.
            for (int i = MYBOOK_BUSINESS_COUNT; i > length; i--) {
                findViewById(getResId(getPackageName() + ":id/mybook_recent_v_%d", i)).setVisibility(View.GONE);
            }
    }
    }

    private int getResId(String format, int number) {
        // Formats the number into the name, for example "<package>:id/mybook_recent_v_2". It then
        // resolves the name with getIdentifier. The type and package are null because the full
        // name already carries them.
        return getResources().getIdentifier(String.format(format, number), null, null);
    }

    private void logPageView()
    {
        // Sends one page view to each of the two analytics back ends, each with its own bundle
        // keys.
        Bundle b = new Bundle();
        b.putString( "pageName", "favorites" );
        Log.admsPageView(FavoritesActivity.this, b );
        Bundle b2 = new Bundle();
        b2.putString( "pageId", "297" );
        Log.ypcstPageView(FavoritesActivity.this, b2 );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedState )
    {
        super.onRestoreInstanceState( savedState );
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Sets the toolbar title and logging tag on every resume, because the toolbar is fetched
        // again each time.
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(getString(R.string.favorites));
        toolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.FAVORITES);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_primary) {
            startActivity(new SettingsIntent(this));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removes the session listener and the local receiver, so no late callback reaches a
        // destroyed activity.
        Data.appSession().removeListener( this );
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Bitmaps are recycled only when the activity is really finishing, not when it is
        // destroyed to be recreated.
        if (isFinishing())
        {
                ViewUtil.recycleBitmaps(getWindow().getDecorView());
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A child screen returning RESULT_OK means favorites may have changed. Any other result
        // leaves the screen as it is.
        if( requestCode == MYBOOK_BUSINESS_CODE )
        {
            if( resultCode == Activity.RESULT_OK )
            {
                // reload favorites data
                showLoadingProgress();
                execBG( 3 );
                execBG( 5 );
            }
        } else if (requestCode == REQUEST_CODE_RETURN_FROM_SIGNIN && isUserSignedIn()) {
            // user signed in, continue with adding a collection
            FavoriteOrganizeTasks favoriteOrganizeTasks = new FavoriteOrganizeTasks(getApplicationContext(), this, this);
            // Request code 1 is handed to FavoriteOrganizeTasks. startMyBookActivity then starts
            // the add-collection screen for a result with it.
            favoriteOrganizeTasks.signInBeforeLaunch(new AddFavoriteCategoryIntent(getApplicationContext()), 1);

            // Reloads both data sets, because signing in changes whose favorites are shown.
            showLoadingProgress();
            execBG( 3 );
            execBG( 5 );
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate)
    {
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onClick(View v)
    {
        // Only the grid item and the back arrow are handled here. Other clicks still reach the
        // logging listener added in onCreate.
        int id = v.getId();
        if (id == R.id.home_mybook_griditem) {
            onClickMyBookItem(v);
        } else if (id == R.id.profile_public_back_arrow) {
            onBackPressed();
        }
    }

    private boolean isUserSignedIn() {
        User user = Data.appSession().getUser();
        // Signed in means a non-null user that reports being signed in to YP. Anonymous or missing
        // users both give false.
        return (user != null && user.isSignedInToYP());
    }
    private void onClickMyBookItem(View v)
        {
        // The tag holds the item's FavoriteCategory. A null tag marks the add-collection tile.
        FavoriteCategory category = (FavoriteCategory) v.getTag();
            if (category == null) {
                AddFavoriteCategoryIntent intent = new AddFavoriteCategoryIntent(this);
                // When the user is not signed in, a tap on the add tile does nothing here.
                if (isUserSignedIn()) {
                    startActivityForResult(intent, MYBOOK_BUSINESS_CODE);
                }
            }
            else if( "F".equalsIgnoreCase(category.role))
            {
                LocalyticsLogging.getInstance().eventCollectionViewed( category.name, "Featured");
            }
            else
            {
                // Any other collection opens its business list. The result returns to
                // onActivityResult, which reloads after a change.
                FavoriteAllBusinessIntent intent = new FavoriteAllBusinessIntent(this);
                intent.setCategory(category);
                startActivityForResult( intent, MYBOOK_BUSINESS_CODE );
                LocalyticsLogging.getInstance().eventCollectionViewed(category.name, "Internal");
        }
    }

    @Override
    public void runTask( int taskId, Object ... params )
    {
        // Every task runs inside this try. An exception in any task is printed and swallowed, so a
        // failing load or redraw cannot crash the activity.
        try
        {
            switch( taskId )
            {
            case 3:
                        runTaskGetUserMyBookData();
                    break;
            case 5:
                        runTaskMyBookRequest(params);
                    break;
            case 6:
                runTaskUpdateMyBookInformation();
                break;
            case 7: // runTaskRatemePopup
                        runTaskRatemePopup(params);
                    break;
            case 8: // run task favorite coupons request
                        runTaskCouponsRequestNew(params);
                        break;
            case 102: // run task note update, add, remove
                        runTaskNoteUpdated(params);
                    break;
                case 9:
                    runTaskCouponsUpdate();
                    break;
                // Redraws after task 3. The order matters: the business header first, then the
                // coupon list, then recheckUi, which sets the final visibility of the data and
                // empty-state containers.
                case 10: {
                    runTaskUpdateMyBookInformation();
                    runTaskCouponsUpdate();
                    recheckUi();
                break;
                }
                case 11:
                    runTaskUpdateCollections();
                    break;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    private void runTaskUpdateCollections() {
        // The helper is created here so the add tile's click listener can capture it.
        FavoriteOrganizeTasks mFavoriteOrganizeTasks = new FavoriteOrganizeTasks(getApplicationContext(), this, this);
        final LinearLayout collectionsContent = (LinearLayout) findViewById(R.id.srp_collection_content);
        // The strip is rebuilt from scratch on each run, so repeated task 11 runs never duplicate
        // tiles.
        collectionsContent.removeAllViews();

        // Counts only the collection tiles added in this loop, not the "all favorites" tile or the
        // add tile.
        int count = 0;
        for (int i = 0; i < Data.myBookSession().getCollections().length; i++) {
            // A collection is shown when it holds at least one business or its type is
            // "user_defined", in any case. Empty collections of other types are left out.
            if (Data.myBookSession().getCollections()[i].count > 0 || Data.myBookSession().getCollections()[i].type.toLowerCase().equals("user_defined")) {
                UserCategoryGridItem collectionItem = new UserCategoryGridItem(this, false);
                collectionItem.setData(Data.myBookSession().getCollections()[i]);
                final int index = i;
                // The click reads the session array again using the captured index, so it opens
                // whatever collection sits at that index when tapped.
                collectionItem.setOnClickListener(v -> {
                    FavoriteAllBusinessIntent intent = new FavoriteAllBusinessIntent(getApplicationContext());
                    intent.setCategory(Data.myBookSession().getCollections()[index]);
                    startActivityForResult(intent, MYBOOK_BUSINESS_CODE);
                });
                collectionsContent.addView(collectionItem);
                count++;
            }
        }
        // The whole collections section is shown only when task 5 stored a positive favorite
        // total.
        if (Data.appSettings().allFavoriteBusinessCount().get() > 0) {
            findViewById(R.id.user_collection_stats_view).setVisibility(View.VISIBLE);
            TextView textView = findViewById(R.id.favorites_collection_count);
            // Example: 1 collection tile gives "MY COLLECTIONS", and 4 give "MY COLLECTIONS (4)".
            textView.setText(String.format("MY COLLECTIONS%s", count > 1 ? " (" + count + ")" : ""));
            UserCategoryGridItem item = new UserCategoryGridItem(this, false);
            item.setDataAllFavorite(Data.appSettings().allFavoriteBusinessCount().get());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteAllBusinessIntent intent = new FavoriteAllBusinessIntent(getApplicationContext());
                    startActivityForResult(intent, MYBOOK_BUSINESS_CODE);
                }
            });
            // Index 0 puts the "all favorites" tile first. The add tile is appended last.
            collectionsContent.addView(item, 0);
            UserCategoryGridItem addItem = new UserCategoryGridItem(this, true);
            addItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddFavoriteCategoryIntent intent = new AddFavoriteCategoryIntent(getApplicationContext());
                    // A signed-in user goes straight to creating a collection. Anyone else is sent
                    // to the join screen, and onActivityResult finishes the job after sign-in.
                    if (isUserSignedIn()) {
                        mFavoriteOrganizeTasks.signInBeforeLaunch(intent, 1);
                    } else {
                        JoinLandingIntent landingIntent = new JoinLandingIntent(getApplicationContext());
                        startActivityForResult(landingIntent, REQUEST_CODE_RETURN_FROM_SIGNIN);
                    }
                }
            });
            collectionsContent.addView(addItem);
        } else {
            findViewById(R.id.user_collection_stats_view).setVisibility(View.GONE);
        }
        final HorizontalScrollView scrollview = ((HorizontalScrollView) findViewById(R.id.scrollview_collection));
        // Resets the strip to its left edge, so the "all favorites" tile is visible after every
        // rebuild.
        scrollview.fullScroll(HorizontalScrollView.FOCUS_LEFT);
    }

    /**
     * Reads mFavoriteCouponsCount from the field and does not use params.
     */
    private void updateCouponCounter(Object ... params) {

        findViewById(R.id.relative_layout_coupon_header).setVisibility(View.VISIBLE);
        TextView couponsCounter = (TextView) findViewById(R.id.textViewCoupnCount);
        couponsCounter.setText(String.format("Saved Coupons (%d)", mFavoriteCouponsCount));

        // The coupon "view all" link appears only above 3 coupons, because the list on this screen
        // holds at most 3.
        if (mFavoriteCouponsCount > 3) {
            findViewById(R.id.textViewViewAll).setVisibility(View.VISIBLE);

            findViewById(R.id.textViewViewAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CouponActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.textViewViewAll).setVisibility(View.GONE);
        }
    }

    private void runTaskCouponsUpdate(Object ... params) {
        // Hides the loading view directly. So this task has to run under an execUI id, as task 9
        // and task 10 do.
        hideLoadingProgress();
        // Builds from mRecentCoupons, which task 3 fills.
        if (mRecentCoupons != null && mRecentCoupons.length > 0) {
            updateCouponCounter(mFavoriteCouponsCount);
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.zero_state_container).setVisibility(View.GONE);
            findViewById(R.id.favorites_data_container).setVisibility(View.VISIBLE);
            findViewById(R.id.coupon_recycler_view).setVisibility(View.VISIBLE);
            // A new layout manager and adapter are made on every run, so an earlier adapter's
            // items never carry over.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            final CouponAdapter adapter = new CouponAdapter(this);
            final List<Business> arrCoupons = new ArrayList<>();
            // Copies coupons in order and stops at 3. Example: 5 recent coupons show the first 3.
            for (Business business : mRecentCoupons) {
                arrCoupons.add(business);
                if (arrCoupons.size() == 3) {
                    break;
                }
            }
            adapter.addAll(arrCoupons);
            recyclerView.setAdapter(adapter);
        } else {
            // An empty adapter replaces any earlier list before the section is hidden.
            CouponAdapter adapter = new CouponAdapter(this);
            recyclerView.setAdapter(adapter);
            findViewById(R.id.relative_layout_coupon_header).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void runTaskCouponsRequestNew(Object ... params) {

        // The reset flag is read from the second parameter. With fewer than two parameters it
        // defaults to true, which restarts paging at page 0.
        boolean reset = params != null && params.length > 1
                ? (Boolean)params[1] : true; // if not provided, default is true

        if ( reset )
            Data.myBookSession().setCurrentPage(0);

        Business[] couponList = null;
        int total = 0;
        int offset = 0;
        // Paging reloads every page loaded so far from offset 0. Example: current page 2 gives a
        // limit of (2 + 1) * 10 = 30.
        int size = (Data.myBookSession().getCurrentPage() + 1) * 10;

        try
        {
            MyBookCouponsGetTask task = new MyBookCouponsGetTask(getApplicationContext());
            task.setSort("created_at");
            task.setOffset(offset);
            task.setLimit(size);
            // only the first page is cached
            if (size == 10)
                task.setCacheFile(new File(getExternalCacheDir(), getCacheFilename("coupon", 0)));

            JSONObject json = task.execute();

            if(json != null)
            {
                // total_count falls back to -1 when absent. That makes hasNextPage false below for
                // any positive size.
                total = json.optInt("total_count", -1);
    
                JSONArray jsonArray = json.optJSONArray("coupons");
                if ( jsonArray != null && jsonArray.length() != 0 )
                {
                    Business[] incomingCoupons = new Business[jsonArray.length()];
    
                    JSONObject jObj;
                    JSONObject jBiz;
                    Business business;
                    BusinessCoupon bizCoupon;
                    for ( int i = 0; i < jsonArray.length(); i++ )
                    {
                        jObj = jsonArray.getJSONObject( i );
                        // Each item carries its business under "business". The coupon fields come
                        // from the item itself, and the coupon is attached as the business's only
                        // coupon.
                        jBiz = jObj.getJSONObject( "business" );
                        bizCoupon = BusinessCoupon.parse( jObj );
    
                        business = Business.parse(jBiz);
                        business.coupons = new BusinessCoupon[] { bizCoupon };
                        // When the business has no impression, one is built from its ypid and
                        // listing_id with an empty impression id. This keeps later code that reads
                        // business.impression from meeting null.
                        if (business.impression == null)
                        {
                            business.impression = new BusinessImpression();
                            business.impression.ypId = JSONUtil.optString(jBiz,"ypid");
                            business.impression.listingId = JSONUtil.optString(jBiz,"listing_id");
                            business.impression.impressionId = "";
                        }
                        // Every parsed coupon is marked as saved, because this endpoint lists only
                        // saved coupons.
                        bizCoupon.inMyBook = true;
    
                        incomingCoupons[i] = business;
                    }
                    couponList = new Business[incomingCoupons.length];
                    System.arraycopy( incomingCoupons, 0, couponList, 0, incomingCoupons.length );
                }
            }
        }
        catch( IOException e )
        {
            showMessageDialog("Uh oh. Minor network issue.");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and on failure alike. On failure the session gets a null list and a
            // total of 0. Example: a total of 25 with size 20 sets hasNextPage to true.
            Data.myBookSession().setCouponsTotalCount( total );
            Data.myBookSession().setHasNextPage(size < total);
            Data.myBookSession().setCoupons(couponList);

            // Queues the coupon redraw whatever the fetch outcome was.
            execUI(9);
        }
    }

    private String getCacheFilename(String tag, int offset) {
        // The result is "mybook_<tag>_<offset>", with "_user" added for a signed-in user. Example:
        // "mybook_coupon_0_user". Signed-in and anonymous data then use separate cache files.
        StringBuilder builder = new StringBuilder();
        builder.append("mybook_");
        builder.append(tag);
        builder.append("_");
        builder.append(offset);
        User user = Data.appSession().getUser();
        if (user != null && user.isSignedInToYP()) {
            builder.append("_user");
        }
        return builder.toString();
    }

    private void runTaskGetUserMyBookData()
    {

        try {
            // One request returns recent businesses, recent coupons and the saved counts.
            MyBookTabsGetTask task = new MyBookTabsGetTask(this);
            task.setRecentBusinessCouponParams();
            JSONObject json = task.execute();
            JSONArray jsonArray;
            // A missing json throws here. The catch below still queues task 10, so the loading
            // view is hidden and the screen is redrawn with whatever the fields hold.
            jsonArray = json.optJSONArray("recent_businesses");
            if (jsonArray != null) {
                mRecentBusinesses = new Business[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    mRecentBusinesses[i] = Business.parse(jsonArray.getJSONObject(i));
                }
            } else {
                mRecentBusinesses = null;
            }

            // Coupons are wrapped like those in task 8. Unlike there, no impression is filled in
            // and inMyBook is not set.
            jsonArray = json.optJSONArray("recent_coupons");
            if (jsonArray != null) {
                mRecentCoupons = new Business[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    JSONObject jBiz = jObj.getJSONObject("business");
                    BusinessCoupon bizCoupon = BusinessCoupon.parse(jObj);

                    mRecentCoupons[i] = Business.parse(jBiz);
                    mRecentCoupons[i].coupons = new BusinessCoupon[]{bizCoupon};
                }
            } else {
                mRecentCoupons = null;
            }
            // Shares the recent coupons with the rest of the app through the session, null
            // included.
            Data.myBookSession().setCoupons(mRecentCoupons);

            // The counts arrive as strings. A missing personalization object or a non-numeric
            // value throws, and the throw is caught below, which still redraws with the earlier
            // counts and the recent arrays and session coupons already replaced.
            JSONObject personalization = json.optJSONObject("personalization");
            String listings = personalization.getString("listings");
            String coupons = personalization.getString("coupons");

            mFavoriteBusinessesCount = Integer.parseInt(listings);
            mFavoriteCouponsCount = Integer.parseInt(coupons);
            // A count below the number of items returned is raised to that number. Example:
            // listings "2" with 3 recent businesses shows 3.
            if (mRecentBusinesses != null && mFavoriteBusinessesCount < mRecentBusinesses.length) {
                mFavoriteBusinessesCount = mRecentBusinesses.length;
            }

            if (mRecentCoupons != null && mFavoriteCouponsCount < mRecentCoupons.length) {
                mFavoriteCouponsCount = mRecentCoupons.length;
            }
            execUI(10);
        } catch (Exception ex) {
            ex.printStackTrace();
            execUI(10);
        }

    }

    private void runTaskUpdateMyBookInformation() {
        // Needs the UI thread. It is reached through ids 6 and 10, both queued with execUI.
        hideLoadingProgress();
        ((TextView)findViewById(R.id.mybook_bookmarks_count)).setText(String.format("Businesses (%d)", mFavoriteBusinessesCount));
        TextView viewAll = ((TextView) findViewById(R.id.mybook_view_all));
        // The business "view all" link appears only above 3, the number of rows shown. A fresh
        // listener replaces the old one on every run.
        viewAll.setVisibility( mFavoriteBusinessesCount > MYBOOK_BUSINESS_COUNT ? View.VISIBLE : View.GONE );
        viewAll.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                FavoriteAllBusinessIntent intent = new FavoriteAllBusinessIntent(getApplicationContext());
                startActivityForResult(intent,MYBOOK_BUSINESS_CODE);
                logClickMyBook();
            }
        } );

        if( mRecentBusinesses != null && mRecentBusinesses.length > 0 )
        {
            configureMyBookRecentList();
        }
        else
        {
            // With no recent businesses, all three rows, the margin above the coupon header and
            // the business stats view are hidden.
            findViewById(R.id.mybook_recent_v_1).setVisibility(View.GONE);
            findViewById(R.id.mybook_recent_v_2).setVisibility(View.GONE);
            findViewById(R.id.mybook_recent_v_3).setVisibility(View.GONE);
            findViewById(R.id.viewCouponHeaderMargin).setVisibility(View.GONE);
            findViewById(R.id.user_profile_mybook_stats_view).setVisibility(View.GONE);
        }

    }

    private void runTaskMyBookRequest(Object ... params) {
        FavoriteCategory[] collections = null;
        int count = 0;
        try
        {
            // The stored sort choice is mapped to request sort and order. null or "activity" gives
            // activity desc, "a-z" gives name asc, and "z-a" gives name desc. Any other value
            // leaves the task's own defaults.
            String sort = Data.userSettings().mybookCollectionsSort().get();
            MyBookCollectionsGetTask task = new MyBookCollectionsGetTask(this);
            if (sort == null || "activity".equals(sort)) {
                task.setSort("activity");
                task.setOrder("desc");
            } else if ("a-z".equals(sort)) {
                task.setSort("name");
                task.setOrder("asc");
            } else if ("z-a".equals(sort)) {
                task.setSort("name");
                task.setOrder("desc");
            }
            // Collections use one cache file name, whatever the sign-in state.
            task.setCacheFile(new File(getExternalCacheDir(), "mybook_collections"));
            JSONObject json = task.execute();

            // Parsing category array.
            collections = FavoriteCategory.parseArray(json.getJSONArray("collections"));
            // Removes the coupons pseudo-collection, because coupons have their own section here.
            collections = removeCouponsCategory(collections);
            // A missing total_count gives 0.
            count = json.optInt("total_count");
            // The rate-the-app dialog is queued only when there are at least 5 favorites and the
            // helper allows it.
            if(count >= 5 && RateMeDialogUtil.showRateMeDialog())
            {
                execBG(7);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally
        {
            // Runs on failure too. The collections become null and the total 0, which makes task
            // 11 hide the collections section.
            Data.appSettings().allFavoriteBusinessCount().set(count);
            Data.myBookSession().setCollections(collections);
            execUI(11);
        }

    }

    /**
     * Drops every category whose code is "coupons". The input array has to be non-null.
     */
    private FavoriteCategory[] removeCouponsCategory(FavoriteCategory[] collections) {
        List<FavoriteCategory> list = new ArrayList<>();
        for (FavoriteCategory category: collections) {
            if ("coupons".equals(category.code)) {
                continue;
            }
            list.add(category);

        }
        // When nothing was removed, the list has the same size as the original. toArray then
        // refills and returns the original array. Otherwise a right-sized array is made, for
        // example 3 slots when 1 of 4 categories was dropped.
        FavoriteCategory[] categories = (collections.length != list.size())
                ? new FavoriteCategory[list.size()] : collections;
        return list.toArray(categories);
    }

    private void runTaskRatemePopup(Object ... params)
    {
        DialogTask mDialogTask = new DialogTask(FavoritesActivity.this);
        // Skipped when a dialog is already showing, so two dialogs never stack.
        if(!mDialogTask.isDialogInForeground())
        {
            try {
                mDialogTask.setDialog(RateTheAppDialog.class);
                // Waits for the dialog's result code. Each outcome is recorded as a different user
                // action, so the helper can decide later whether to ask again.
                int rateResponse = mDialogTask.execute();

                if( rateResponse == -1 ) // pressed done on rate me dialog
                {
                    // open the store page to rate the app
                    startActivity( BuildUtil.getStoreIntent(FavoritesActivity.this, getPackageName()) );

                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRatedTheApp, false, false);
                }
                else if( rateResponse == -2 )
                {
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionRefusedToRate, false, false);
                }
                else
                {
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionMayRateLater, false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void runTaskNoteUpdated(Object... params){

        // Expects the broadcast intent at index 0 and the add flag at index 1, as the receiver
        // passes them. Only the recent businesses held here are updated.
        Intent intent = (Intent) params[0];
        boolean isAdd = (Boolean) params[1];
        BusinessNote note = intent.getParcelableExtra("note");
        // Notes are matched to businesses by ypid against each business's impression.
        if (note != null && note.ypid != null && mRecentBusinesses != null) {
            for (Business business : mRecentBusinesses) {
                if (note.ypid.equals(business.impression.ypId)) {
                    // Adds and edits both remove any note with the same timestamp first, then put
                    // the new one at the front. An edit therefore replaces the old note instead of
                    // adding a copy.
                    if (isAdd) {
                        removeNote(business, note);
                        insertNote(business, note);
                    }
                    else {
                        removeNote(business, note);
                    }
                }
            }
        }
    }

    private void insertNote(Business business, BusinessNote note) {

        // Puts the note first. Example: [a, b] becomes [note, a, b]. It then marks the business as
        // having a note and queues redraw task 6.
        BusinessNote[] notes = business.notes;
        int length = (notes == null) ? 0 : notes.length;
        BusinessNote[] noteArray = new BusinessNote[length + 1];
        noteArray[0] = note;
        for (int i = 0; i < length; ++i) {
            noteArray[i + 1] = notes[i];
        }
        business.notes = noteArray;
        business.hasNote = true;
        execUI(6);
    }

    private void removeNote(Business business, BusinessNote note) {
        // Does nothing when the business has no notes, and then queues no redraw.
        BusinessNote[] notes = business.notes;
        if (notes == null || notes.length == 0) {
            return;
        }
        List<BusinessNote> list = new ArrayList<>();
        for (BusinessNote n: notes) {
            // Notes are identified by timestamp. Every note sharing the given timestamp is
            // dropped.
            if (note.timestamp != n.timestamp) {
                list.add(n);
            }
        }
        int size = list.size();
        BusinessNote[] noteArray = new BusinessNote[size];
        list.toArray(noteArray);
        business.notes = noteArray;
        // hasNote follows the remaining count, so removing the last note clears it.
        business.hasNote = size > 0;
        execUI(6);

    }

    private void logClickMyBook()
    {
        // Logs a tap on the businesses "view all" link to both analytics back ends, each with its
        // own keys.
        Bundle b = new Bundle();
        b.putString( "prop6", "490" );
        b.putString( "eVar6", "490" );
        b.putString( "prop8", "account_mystuff" );
        b.putString( "eVar8", "account_mystuff" );
        Log.admsClick(FavoritesActivity.this, b );
        Bundle b2 = new Bundle();
        b2.putString( "moi", "117" );
        b2.putString( "linkType", "490" );
        Log.ypcstClick(FavoritesActivity.this, b2 );
    }


    @Override
    public void onSessionChanged( Session session, String name )
    {
        // Only changes to the user entry with a different user object count. Other session keys
        // and the same object set again are ignored.
        if( AppSession.USER.equals( name ) && mUser != Data.appSession().getUser() )
        {
            mUser = Data.appSession().getUser();
            // On sign-out, or when the new user is not signed in, the business data and both
            // counts are cleared. The my-book session is cleared too, and tasks 3 and 5 then
            // reload the anonymous data.
            if( mUser == null || !mUser.isSignedInToYP() )
            {
                mRecentBusinesses = null;
                mFavoriteBusinessesCount = 0;
                mFavoriteCouponsCount = 0;

                // reset the user session
                Data.myBookSession().clear();
                execBG(3);
                execBG(5);
            }
            else if( mUser.profile != null )
            {
                execBG(3);
                execBG(5);
            }
        }
    }

    @Override
    public void onCategorySelected(FavoriteCategory category) {

    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void showProgressBar(final boolean show) {

    }

    @Override
    public void toastAndFinish(final CharSequence message, final Intent newIntent, final int requestCode) {

    }

    @Override
    public void startMyBookActivity(Intent intent, final int requestCode) {
        // A negative request code starts the screen without expecting a result. Example: -1 calls
        // startActivity.
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    private class FavoritesBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so previousAction and previousActionTimeStamp are only
            // touched from there.
            String action = intent.getAction();
            long timeStamp = System.currentTimeMillis();
            // ignore the same action repeated within 5 ms
            if (previousAction.equals(action) && timeStamp - previousActionTimeStamp < 5) {
                return;
            }
            previousAction = action;
            previousActionTimeStamp = timeStamp;
            // Business changes reload both the recent data and the collections. Organize, change
            // and scope events reload only the collections. Coupon changes reload only the recent
            // data. Note events run task 102 with the intent and an add flag.
            switch (action) {

                case "com.pelnonix.android.FAVORITE_BUSINESS_ADDED":
                case "com.pelnonix.android.FAVORITE_BUSINESS_REMOVED":
                {
                    // my book collection changed!
                    execBG(3);
                    execBG(5);
                    break;
                }
                case "com.pelnonix.android.FAVORITE_BUSINESS_ORGANIZED":
                case "com.pelnonix.android.FAVORITE_CHANGED":
                case "com.pelnonix.android.FAVORITE_SCOPE_CHANGED":
                {
                    execBG(5);
                    break;
                }
                case "com.pelnonix.android.FAVORITE_COUPON_ADDED":
                case "com.pelnonix.android.FAVORITE_COUPON_REMOVED":
                {
                    execBG(3);
                    break;
                }
                case "com.pelnonix.android.NOTE_ADDED":
                case "com.pelnonix.android.NOTE_EDITED":
                {
                    execBG(102, intent, true);
                    break;
                }
                case "com.pelnonix.android.NOTE_REMOVED": {
                    execBG(102, intent, false);
                    break;
                }
            }
        }
    }

    private void showLoadingProgress() {
        // Posts to the UI thread, so it is safe to call from any thread. It shows the container
        // and plays the GIF, with Glide caching the decoded resource on disk.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setVisibility(View.VISIBLE);
                Glide.with(FavoritesActivity.this).asGif().load(R.raw.book_progress)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .into(bookProgressView);
            }
        });

    }

    private void hideLoadingProgress() {
        loadingProgressBar.setVisibility(View.GONE);
        // Clears the Glide request on the progress image as well as hiding it, so the animation
        // stops once loading ends.
        ImageLoadingUtil.getInstance().clearGlideImage(this, bookProgressView);
    }

    private void recheckUi() {
        // Make container layouts visible/invisible according to existing data.
        boolean hasBusiness = mRecentBusinesses != null && mRecentBusinesses.length > 0;
        // Either recent businesses or recent coupons is enough to show the data container.
        // Collections are not considered.
        boolean hasCoupon = mRecentCoupons != null && mRecentCoupons.length > 0;
        if (!hasBusiness && !hasCoupon) {
            justShowEmptyState();
        } else {
            makeFavoritesDataContainerVisible();
        }
    }

    /**
     * Shows the data container and hides the zero state. recheckUi switches between this and
     * justShowEmptyState.
     */
    private void makeFavoritesDataContainerVisible() {
        findViewById(R.id.favorites_data_container).setVisibility(View.VISIBLE);
        findViewById(R.id.zero_state_container).setVisibility(View.GONE);
    }

    private void justShowEmptyState() {
        // Shows the zero state and hides the data container, leaving the collections strip out of
        // view until data arrives.
        findViewById(R.id.zero_state_container).setVisibility(View.VISIBLE);
        findViewById(R.id.favorites_data_container).setVisibility(View.GONE);
        }
}
