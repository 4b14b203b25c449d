/*
 * Lets the user find a business and then open the review editor for it, open a photo picker for
 * it, or file it into a My Book category, depending on extras read in onCreate. Work runs through
 * integer task codes in runTask: request branches fetch history, nearby, suggestion, place or full
 * search results and pass them to update branches, which refill one of three backing lists and
 * notify the observer that the list registered with the matching adapter. The two toolbar fields
 * share one TextWatcher and one focus listener. Whether the location field has focus decides which
 * list, adapter, footer and request path each change feeds. The current term, current place text
 * and m_location are shared by every path, and most paths replace m_location only while it is
 * still null.
 */
package com.pelnonix.android.ypmobile.ugc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.libhelper.google.IGoogleLocationListener;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPBroadcast;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.AutoSuggestBusiness;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FavoriteCategory;
import com.pelnonix.android.ypmobile.data.Image;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.MyHistoryActivitiesResult;
import com.pelnonix.android.ypmobile.data.Review;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.favorite.FavoriteOrganizeTasks;
import com.pelnonix.android.ypmobile.intent.AddBusinessIntent;
import com.pelnonix.android.ypmobile.intent.PhotoPickerIntent;
import com.pelnonix.android.ypmobile.intent.WriteReviewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.AutoSuggestLocationsTask;
import com.pelnonix.android.ypmobile.task.AutoSuggestMyBookTask;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.pelnonix.android.ypmobile.task.BusinessSearchTask;
import com.pelnonix.android.ypmobile.task.GoogleGeoTask;
import com.pelnonix.android.ypmobile.task.MyHistoryBusinessesTask;
import com.pelnonix.android.ypmobile.task.NearByBusinessesTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.android.ypmobile.util.LocalStorageUtil;
import com.pelnonix.android.ypmobile.util.ReviewRatingUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Search screen for picking a business to review, to add a photo to, or to add to a My Book collection. Without a
 * search term it lists the user's history businesses or nearby businesses; with a search term it lists autosuggest
 * results, which can be expanded into a full business search.
 */
public class UGCSearchActivity extends YPContainerActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, TextWatcher, Session.Listener, IGoogleLocationListener, IAndroidPermissionListener,
        FavoriteOrganizeTasks.ActivityInterface, FavoriteOrganizeTasks.OnShowProgressListener {

    /**
     * Alias of this activity, used as the Context for toasts, location checks and resource lookups
     * inside the inner adapters.
     */
    private final Context mContext = this;
    private EditText mSearchTextField;
    private EditText mSearchLocationField;
    private ImageView mClearText;
    private ImageView mClearLoc;
    /**
     * Set by afterSearchTextChanged whenever the location text changes. updateAutoSuggestAdapter
     * clears it when the business field regains focus, and in doing so reruns business suggestions
     * for the kept term under the new place.
     */
    private boolean m_whereTextChanged;
    /**
     * Set when the expand-search footer is tapped. When the business field is next emptied,
     * onTextChanged fetches nearby businesses (code 12) instead of reshowing the list already
     * held, and then clears the flag.
     */
    private boolean mGetNearByResultsWhenSearchTermCleared;
    private FavoriteCategory mFavoriteCategory;
    private Toolbar mToolbar;
    /**
     * Businesses added to the My Book category during this visit, returned as the "businesses"
     * extra by onBackPressed. It comes from the launching intent, so it must be non-null whenever
     * a category is given, or addBusinessToCollection fails on add.
     */
    private ArrayList<Business> mAddBusinessList; // Selected Businesses
    /**
     * True when the last check found no network. WhatAdapter and WhereAdapter then show a single
     * "suggestions not available" row, and both footer helpers remove the footer instead of adding
     * one.
     */
    private boolean m_showUnavailableOffline;
    /**
     * True while the empty-term list of history or nearby businesses is in use. It picks the plain
     * results adapter over footers and makes distances visible in ExpandedSearchResultAdapter. It
     * starts from the "ugcFlow" extra and is toggled by onTextChanged.
     */
    private boolean mNearByResultsAdapter;
    /**
     * Set by the nearby search when it used m_location while device location was off or not
     * permitted. From then on ExpandedSearchResultAdapter hides every distance.
     */
    private boolean mUsingLastKnownLocation;
    private boolean mUGCAddPhotoFlow;
    /**
     * One footer view serves both footer kinds; its tag, "ExpandSearchFooter" or
     * "AddBusinessFooter", tells onClick which action a tap means.
     */
    private View m_listFooterView;
    private TextView m_listFooterText;
    private ReviewPhotoBroadcastReceiver mReceiver;

    private ListView m_listview;

    /**
     * Each holds the observer the ListView last registered with the matching adapter. Update
     * branches call onChanged on it to redraw, and they skip the call while it is null because
     * that adapter is not attached.
     */
    private DataSetObserver m_ExpandedSearchResultObserver;
    private DataSetObserver m_whatObserver;
    private DataSetObserver m_whereObserver;

    /**
     * Current trimmed business term, or null when the field is empty. Update branches compare the
     * term their request was made for with this value and drop answers for an older term.
     */
    private String m_currentWhatText;
    /**
     * Current place text. Null means no typed place, and it can also hold the "current location"
     * label string.
     */
    private String m_currentWhereText;
    /**
     * True after the user taps the location field or icon. onResume then refocuses that field, and
     * setUpToolbar gives it the Done keyboard action.
     */
    private boolean m_isLocSearch;
    /**
     * True from a tap on the expand-search footer until the next text change. While true, the list
     * shows full search results with the add-business footer. It is saved and restored with the
     * instance state.
     */
    private boolean m_isExpandedSearch;
    /**
     * Place that scopes searches and suggestions. It is filled from the last device location, the
     * session location, a Google fix or a picked place. Only a place or current-location pick
     * replaces it once set.
     */
    private Location m_location;
    /**
     * Attached to the toolbar's cancel control, so cancelling behaves like Back and also returns
     * any added businesses.
     */
    private final View.OnClickListener onModelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            onBackPressed();
        }
    };
    /**
     * Futures of the pending business suggestion, place suggestion and geocode requests. They are
     * kept so a newer keystroke can cancel the older request before submitting the next one.
     */
    private Future<?> m_whatTask;
    private Future<?> m_whereTask;
    private Future<?> m_locationGeoTask;
    /**
     * Set on both fields in onResume. Gaining focus in either field reruns
     * updateAutoSuggestAdapter, which swaps the list to the adapter and footer for that field.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateAutoSuggestAdapter();
            }

        }
    };

    /**
     * Backing lists for the three adapters. The update branches refill them and then notify the
     * stored observer; the adapters only read them.
     */
    private final List<AutoSuggestBusiness> m_whatList = new ArrayList<>();
    private final List<AutoSuggestLocation> m_whereList = new ArrayList<>();
    private final List<Business> m_ExpandedSearchResultList = new ArrayList<>();

    /**
     * Business suggestions, place suggestions, and full-search/history/nearby businesses; the
     * ListView shows one of these three at a time.
     */
    private final ListAdapter m_whatAdapter = new WhatAdapter();
    private final ListAdapter m_whereAdapter = new WhereAdapter();
    private final ListAdapter m_expandedSearchAndNearByResultAdapter = new ExpandedSearchResultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras choose the flow. "ugcFlow" starts with the nearby/history adapter,
        // "ugcFlowAddPhoto" sends picks to the photo picker, and a "businessCategoryType" category
        // sends picks into My Book. Without either of the last two, picks open the review editor.
        mNearByResultsAdapter = getIntent().getBooleanExtra("ugcFlow", false);
        mUGCAddPhotoFlow = getIntent().getBooleanExtra("ugcFlowAddPhoto", false);
        mFavoriteCategory = getIntent().getParcelableExtra("businessCategoryType");
        mAddBusinessList = getIntent().getParcelableArrayListExtra("CategoryBusinesses");

        setContentView(R.layout.activity_add_autosuggest_business);
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // Seed m_location from the last device location. With none, the permission manager is
        // consulted, and a grant arrives in onAndroidPermissionGranted, which starts the
        // current-location request.
        m_location = GoogleUtil.parseGoogleLocation(this, Data.appSession().getLastDeviceLocation());
        if (m_location == null) {
            AndroidPermissionManager.isLocationPermissionEnabled(this);
        }

        m_listview = (ListView) findViewById(R.id.add_autosuggest_business_list);
        m_listview.setOnItemClickListener(LogClickListener.get(this));

        TextView subheaderTextView = (TextView) findViewById(R.id.add_autosuggest_business_subheader);
        subheaderTextView.setBackgroundColor(getResources().getColor(R.color.light_gray_background));
        subheaderTextView.setTextColor(getResources().getColor(R.color.general_text_color));

        // Inflated once and reused; the footer helpers only change its tag and text.
        m_listFooterView = getLayoutInflater().inflate(R.layout.listitem_pta_autosuggest_footer, null);
        m_listFooterText = (TextView) m_listFooterView.findViewById(R.id.add_autosuggest_business_footer_text);
        m_listFooterView.setOnClickListener(this);

        // Must run before onResume, which focuses and attaches listeners to the two fields that
        // setUpToolbar creates.
        setUpToolbar();

        // Google location fixes arrive in onGoogleLocationUpdate, which only uses one while
        // m_location is still null.
        getGoogleHelper().setGoogleLocationListener(this);

        // Code 15 loads the user's history businesses first. With no history it falls through to
        // code 12, the nearby search.
        execBG(15);

        // Receives both broadcasts, but only the photo-upload one closes this screen. It is
        // unregistered in onDestroy.
        mReceiver = new ReviewPhotoBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnonix.android.REVIEW_WRITTEN");
        filter.addAction("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        enableToolbarBackButton(true);
        // The search bar carries its own cancel control, so the toolbar's navigation icon and
        // handler are removed.
        mToolbar.setNavigationIcon(null);
        mToolbar.setNavigationOnClickListener(null);

        // Refocuses whichever field was last chosen and asks for the keyboard. getSystemService
        // can return null, hence the checks.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m_isLocSearch) {
            mSearchLocationField.requestFocus();
            if (imm != null) {
                imm.showSoftInput(mSearchLocationField, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            mSearchTextField.requestFocus();
            if (imm != null) {
                imm.showSoftInput(mSearchTextField, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        // The focus listeners are attached after the focus request above. updateAutoSuggestAdapter
        // is then called directly so the list matches the focused field.
        mSearchTextField.setOnFocusChangeListener(onFocusChangeListener);
        mSearchLocationField.setOnFocusChangeListener(onFocusChangeListener);
        updateAutoSuggestAdapter();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the term and the expand flag survive recreation. Place, lists and flow flags are
        // rebuilt from the intent and from location lookups.
        outState.putString("SearchTerm", m_currentWhatText);
        outState.putBoolean("ExpandSearch", m_isExpandedSearch);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        m_currentWhatText = savedInstanceState.getString("SearchTerm");
        m_isExpandedSearch = savedInstanceState.getBoolean("ExpandSearch");

    }

    /*
     ***************************** Events and Listeners***********************************************************
     */

    private void setUpToolbar() {
        // Removes any search bar from an earlier call so a second call does not stack another
        // copy. On the first call mToolbar is still null.
        if (mToolbar != null && mToolbar.getChildCount() > 0) {
            mToolbar.removeAllViews();
        }
        mToolbar = getActionBarToolbar();
        mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.SEARCH_INTERFACE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The search bar spans the toolbar width with a 12 dp end margin.
        Toolbar.LayoutParams tl = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final View toolbarSearchView = getLayoutInflater().inflate(R.layout.toolbar_dual_searchbar, null);

        mSearchTextField = (EditText) toolbarSearchView.findViewById(R.id.toolbar_search_field);
        mSearchTextField.setOnClickListener(this);

        mSearchLocationField = (EditText) toolbarSearchView.findViewById(R.id.toolbar_location_field);
        mSearchLocationField.setOnClickListener(this);
        // After a location tap the location field's keyboard action becomes Done.
        if (m_isLocSearch) {
            mSearchLocationField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        toolbarSearchView.findViewById(R.id.toolbar_search_icon).setOnClickListener(this);
        toolbarSearchView.findViewById(R.id.toolbar_loc_icon).setOnClickListener(this);
        toolbarSearchView.findViewById(R.id.toolbar_sub_search_arrow_menu).setOnClickListener(this);
        toolbarSearchView.findViewById(R.id.nav_cancel).setOnClickListener(onModelClickListener);
        mClearText = (ImageView) toolbarSearchView.findViewById(R.id.toolbar_clear_txt);
        mClearText.setOnClickListener(this);
        // Both clear buttons start hidden; afterSearchTextChanged shows each one once its field
        // has text.
        mClearText.setVisibility(View.GONE);

        mClearLoc = (ImageView) toolbarSearchView.findViewById(R.id.toolbar_clear_loc);
        mClearLoc.setOnClickListener(this);
        mClearLoc.setVisibility(View.GONE);
        tl.setMarginEnd(ViewUtil.convertDp(12, this));
        toolbarSearchView.setLayoutParams(tl);

        mToolbar.addView(toolbarSearchView);
        setUpToolbarUI();
    }

    private void setUpToolbarUI() {
        mSearchTextField.setHint(R.string.search_by_business_name);
        mSearchTextField.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        // With no location yet, the session location is used. If permission is granted and
        // location is on, the place field shows the "current location" label and code 4 starts.
        // Otherwise the field shows the known place's full name unless that name is already shown.
        if (m_location == null) {
            m_location = Data.appSession().getLocation();
            if (AndroidPermissionManager.isLocationPermissionGranted(this) && AppUtil.isLocationEnabled(mContext)) {
                m_currentWhereText = getString(R.string.current_location);
                execBG(4);
                mSearchLocationField.setText(m_currentWhereText);
                mClearLoc.setVisibility(View.VISIBLE);
            }
        } else if (!m_location.fullName.equals(m_currentWhereText)) {
            m_currentWhereText = m_location.fullName;
            mSearchLocationField.setText(m_currentWhereText);
            mClearLoc.setVisibility(View.VISIBLE);
        }
        // Watchers are added only after the initial text is set, so filling the location field
        // here does not start a place suggestion request.
        mSearchTextField.addTextChangedListener(this);
        mSearchLocationField.addTextChangedListener(this);
    }

    @Override
    public void onBackPressed() {
        AppUtil.hideVirtualKeyboard(this, mSearchTextField);
        AppUtil.hideVirtualKeyboard(this, mSearchLocationField);
        // In the My Book flow the added businesses go back to the caller. setResult must come
        // before super.onBackPressed, which finishes the activity.
        if (mFavoriteCategory != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("businesses", mAddBusinessList);
            setResult(RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: add business, 0: write review, 3: edit review
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 0 || requestCode == 3)) {
            // A successful add-business (1), new review (0) or edited review (3) ends this screen.
            // Other codes, such as the photo picker's 2, leave it open.
            finish();
        } else if (requestCode == 9003) { // location settings check
            // On OK, location updates start behind a loading dialog. A cancel is recorded so
            // runTaskCurrentLocationRequest does not ask for settings again.
            if (resultCode == RESULT_OK) {
                showLoadingDialog();
                getGoogleHelper().startLocationUpdates();
            }

            getGoogleHelper().isLocationPermissionOrSettingDenied = resultCode == RESULT_CANCELED;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {

        // Footer taps are told apart by the footer's tag before the id switch, because the footer
        // has no id case here. Expanding runs a full search (code 8) for the current term.
        if ("ExpandSearchFooter".equals(v.getTag())) {
            mGetNearByResultsWhenSearchTermCleared = true; // boolean checked in onTextChanged to ensure search field term
                                                           // is cleared
            m_isExpandedSearch = true;
            execBG(8, m_currentWhatText);
            return;
        } else if ("AddBusinessFooter".equals(v.getTag())) {
            processAddBusinessClick();
            return;
        }

        switch (v.getId()) {
            case R.id.toolbar_search_icon:
            case R.id.toolbar_search_field: {
                // Choosing either field sets its keyboard action to Search and moves the keyboard
                // there. m_isLocSearch records the choice for onResume and setUpToolbar.
                m_isLocSearch = false;
                mSearchTextField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                AppUtil.hideVirtualKeyboard(this, mSearchLocationField);
                AppUtil.showVirtualKeyboard(this, mSearchTextField);
                break;
            }
            case R.id.toolbar_loc_icon:
            case R.id.toolbar_location_field: {
                mSearchLocationField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                m_isLocSearch = true;
                AppUtil.hideVirtualKeyboard(this, mSearchTextField);
                AppUtil.showVirtualKeyboard(this, mSearchLocationField);
                mSearchTextField.clearFocus();
                // Selecting all lets typing replace the shown place, for example the "current
                // location" label.
                mSearchLocationField.selectAll();
                break;
            }
            case R.id.toolbar_clear_txt: {
                // Emptying the text fires the TextWatcher. For the business field that switches
                // back to the nearby list and hides the footer.
                mSearchTextField.setText("");
                mSearchTextField.requestFocus();
                mClearText.setVisibility(View.GONE);
                break;
            }
            case R.id.toolbar_clear_loc: {
                mSearchLocationField.setText("");
                mSearchLocationField.requestFocus();
                mClearLoc.setVisibility(View.GONE);
                break;
            }
        }

    }

    private Location convertAutosuggestToLocation(AutoSuggestLocation autoSuggestLocation) {

        // Expects centroid as "lat,lng" and the last two comma parts of address to be city and
        // state. For example, centroid "34.14,-118.25" gives 34.14 and -118.25, and "100 Main St,
        // Glendale, CA" gives city " Glendale" and state " CA". Parts keep their leading spaces.
        // An address without a comma gives a null city and the whole address as state.
        final String latLong[] = autoSuggestLocation.centroid.split(",");
        final String addressSplit[] = autoSuggestLocation.address.split(",");

        // Double.valueOf throws NumberFormatException on a non-numeric part, and a centroid
        // without a comma has no second part; neither case is caught in this method.
        double latitude = Double.valueOf(latLong[0]);

        double longitude = Double.valueOf(latLong[1]);

        String city = addressSplit.length > 1 ? addressSplit[addressSplit.length - 2] : null;
        String state = addressSplit[addressSplit.length - 1];

        // The result is marked inaccurate with source 3. WhatAdapter shows distances only for a
        // location with source 0, so a place picked from suggestions hides them.
        final Location result = new Location();
        result.accurate = false;
        result.city = city;
        result.fullName = autoSuggestLocation.address;
        result.latitude = latitude;
        result.longitude = longitude;
        result.source = 3;
        result.state = state;
        return result;
    }

    /**
     * Turns a Location back into a place suggestion so ambiguous geocode matches can be listed as
     * rows. The centroid is written as "lat,lng", so 34.14 and -118.25 give "34.14,-118.25", which
     * convertAutosuggestToLocation can split again. City and state are not carried over.
     */
    private AutoSuggestLocation convertLocationToAutosuggest(Location yellowPagesLocation) {
        final AutoSuggestLocation result = new AutoSuggestLocation();
        result.centroid = yellowPagesLocation.latitude + "," + yellowPagesLocation.longitude;
        result.address = yellowPagesLocation.fullName;
        return result;
    }

    private void showAmbiguousGeocodeError(String location) {
        showMessageDialog(getString(R.string.unresolved_location_error_title),
                getString(R.string.unresolved_location_error_message));
    }

    /*
     ******************** Threaded code **********************************************************
     */

    @Override
    public void runTask(int what, Object... args) {
        // Each request code is answered by an update code: 0 by 1, 2 by 3, 4 by 5, 8 and 12 by 9,
        // and 15 by 16, or by 12 when history is empty. Codes 10 and 13 report through the toast
        // code 14. Codes not listed here go to the base class.
        switch (what) {
            case 0:
                runTaskAutosuggestBusinessRequest(args);
                break;
            case 1:
                runTaskAutosuggestBusinessUpdate(args);
                break;
            case 2:
                runTaskLocationRequest(args);
                break;
            case 3:
                runTaskLocationUpdate(args);
                break;
            case 4:
                runTaskCurrentLocationRequest();
                break;
            case 5:
                runTaskCurrentLocationUpdate();
                break;
            case 6:
                runTaskTrySearchingAmbiguous(args);
                break;
            case 7:
                runTaskDirectToReview(args);
                break;
            case 8:
                runTaskBusinessRequest(args);
                break;
            case 9:
                runTaskBusinessUpdate(args);
                break;
            case 10:
                runTaskDirectToAddPhoto(args);
                break;
            case 11:
                runTaskGoogleGeoLocation();
                break;
            case 12:
                runTaskGetNearByBusinesses();
                break;
            case 13:
                runTaskJoinLandingActivity();
                break;
            case 14:
                runTaskShowToast(args);
                break;
            case 15:
                runTaskGetUserHistoryData();
                break;
            case 16:
                runTaskHistoryBusinessUpdate(args);
                break;
            default:
                super.runTask(what, args);
        }
    }

    private void runTaskShowToast(Object... args) {
        // Type 1 is the review-submitted toast with the user's display name, 2 the
        // unverified-email warning, and 3 the photo-upload-not-allowed notice. Any other type
        // leaves message null.
        int type = (Integer) args[0];
        String message = null;
        if (type == 1) {
            message = String.format(getString(R.string.review_submitted), Data.appSession().getUser().profile.displayName);
        } else if (type == 2) {
            message = String.format(
                    getResources().getString(R.string.local_review_warning_user_not_verified),
                    Data.appSession().getUser().profile.email);
        } else if (type == 3) {
            message = getString(R.string.photo_upload_not_allowed);
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private void runTaskJoinLandingActivity() {
        // If nobody is signed in, runs the join task and uses the user it returns. A verified
        // signed-in user gets the submitted toast, an unverified user gets the warning, and a null
        // user gets nothing.
        try {
            User user = Data.appSession().getUser();
            if (user == null || !user.isSignedInToYP()) {
                user = new JoinLandingActivityTask(this).execute();
            }
            if (user != null && user.isSignedInToYP() && user.profile.verified) {
                execUI(14, 1);
            } else if (user != null && !user.profile.verified) {
                execUI(14, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskGetUserHistoryData() {
        MyHistoryBusinessesTask task = new MyHistoryBusinessesTask(this);
        try {
            // History with at least one business goes to the list through code 16. A null or empty
            // result falls back to the nearby search, code 12. An exception ends the chain and
            // leaves the list unchanged.
            MyHistoryActivitiesResult result = task.execute();
            if (result != null && result.businesses != null && result.businesses.length > 0) {
                execUI(16, null, result);
            } else {
                execBG(12);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskGetNearByBusinesses() {
        NearByBusinessesTask task = new NearByBusinessesTask(this);
        // m_location is preferred. If device location is off or not permitted at this point,
        // mUsingLastKnownLocation is set and distances are hidden. Without m_location, Google's
        // last fix is used and becomes m_location. With neither, the task runs with no location
        // set.
        if (m_location != null) {
            task.setLocation(m_location.latitude, m_location.longitude);
            if (!AppUtil.isLocationEnabled(mContext) || !AndroidPermissionManager.isLocationPermissionGranted(this)) {
                mUsingLastKnownLocation = true;
            }
        } else {
            // use Google locations
            android.location.Location googleLocationLastKnown = getGoogleHelper().getLastLocation();
            if (googleLocationLastKnown != null) {
                task.setLocation(googleLocationLastKnown.getLatitude(), googleLocationLastKnown.getLongitude());
                m_location = GoogleUtil.parseGoogleLocation(this, googleLocationLastKnown);
            }
        }

        try {
            // A null term makes runTaskBusinessUpdate skip its stale-term check, so nearby results
            // are applied whatever the field holds.
            execUI(9, null, task.execute());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskGoogleGeoLocation() {
        // call the google geolocation API
        GoogleGeoTask task = new GoogleGeoTask(this);
        // Geocodes the current place text and tags each returned match with source 1. A failure is
        // only printed.
        task.setAddress(m_currentWhereText);
        try {
            Location[] result = task.execute();
            for (Location loc : result) {
                loc.source = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskBusinessRequest(Object... args) {
        // Full search for the term: up to 40 results, closed businesses included, and the user's
        // token when signed in.
        final String constraint = (String) args[0];
        try {
            android.location.Location googleLastLocation = getGoogleHelper().getLastLocation();
            final BusinessSearchTask task = new BusinessSearchTask(this, false, false, false, false);
            task.setSearchTerm(constraint);
            task.setAllowClosedBusiness(true);
            task.setLimit(40);

            final User user = Data.appSession().getUser();
            if (user != null && user.isSignedInToYP()) {
                task.setAccessToken(user.accessToken);
            }

            // Location order is m_location, then the typed place text, then Google's last fix,
            // which also becomes m_location. With none of these, a null result is posted, which
            // clears the results list for that term.
            if (m_location != null) {
                task.setLocation(m_location);
            } else if (m_currentWhereText != null) {
                task.setLocation(m_currentWhereText);
            } else if (googleLastLocation != null) {
                task.setLocation(new LatLng(googleLastLocation.getLatitude(), googleLastLocation.getLongitude()));
                m_location = GoogleUtil.parseGoogleLocation(this, googleLastLocation);
            } else {
                execUI(9, constraint, null);
                return;
            }
            // The loading dialog is hidden in finally, which also runs on the early return above.
            // Failures post a null result, so the list empties instead of showing old results.
            showLoadingDialog();
            final BusinessSearchResult search = task.execute();
            execUI(9, constraint, search);
        } catch (Exception e) {
            e.printStackTrace();
            execUI(9, constraint, null);
        } finally {
            hideLoadingDialog();
        }
    }

    private void runTaskBusinessUpdate(Object... args) {
        final String constraint = (String) args[0];
        // Drops answers for a term the user has since changed, while a null term (nearby search)
        // is always applied. Example: results for "pizza" that arrive after the field became
        // "pizz" are ignored.
        if (constraint == null || constraint.equals(m_currentWhatText)) {
            final BusinessSearchResult search = (BusinessSearchResult) args[1];
            m_ExpandedSearchResultList.clear();
            if (search != null && search.businesses != null) {
                Collections.addAll(m_ExpandedSearchResultList, search.businesses);
            }
            // The list is swapped only when the business field is active or the term is empty.
            // Search results get the add-business footer, which also sets the adapter, and the
            // nearby list gets the plain adapter.
            if (!mSearchLocationField.isFocused() || TextUtils.isEmpty(m_currentWhatText)) {
                if (!mNearByResultsAdapter) {
                    addAddBusinessFooter();
                } else {
                    m_listview.setAdapter(m_expandedSearchAndNearByResultAdapter);
                }

                DataSetObserver observer = m_ExpandedSearchResultObserver;
                if (observer != null) {
                    observer.onChanged();
                }
            }
        }
    }

    private void runTaskHistoryBusinessUpdate(Object... args) {
        // The history result in args[1] has already been checked as non-empty by
        // runTaskGetUserHistoryData before code 16 is posted.
        MyHistoryActivitiesResult result = (MyHistoryActivitiesResult) args[1];
        m_ExpandedSearchResultList.clear();
        // History can list a business more than once, so ypIds already seen filter repeats and the
        // first entry is kept. The photo flow keeps only businesses that allow uploads; the other
        // flows keep only rateable ones. Example: entries A, B, A with both rateable give A, B.
        List<String> duplicateYpIds = new ArrayList<>();
        for (int i = 0; i < result.businesses.length; i++) {
            if (mUGCAddPhotoFlow) {
                if (!duplicateYpIds.contains(result.businesses[i].business.impression.ypId) && result.businesses[i].business.photosUploadAllowed) {
                    duplicateYpIds.add(result.businesses[i].business.impression.ypId);
                    m_ExpandedSearchResultList.add(result.businesses[i].business);
                }
            } else {
                if (!duplicateYpIds.contains(result.businesses[i].business.impression.ypId) && result.businesses[i].business.rateable) {
                    duplicateYpIds.add(result.businesses[i].business.impression.ypId);
                    m_ExpandedSearchResultList.add(result.businesses[i].business);
                }
            }
        }

        // While the location field has focus, the place list stays on screen. The history list is
        // still refilled and shows once the adapter is swapped back.
        if (!mSearchLocationField.isFocused()) {
            m_listview.setAdapter(m_expandedSearchAndNearByResultAdapter);
            DataSetObserver observer = m_ExpandedSearchResultObserver;
            if (observer != null) {
                observer.onChanged();
            }
        }
    }

    private void runTaskAutosuggestBusinessRequest(Object... args) {
        // Business suggestions for the term, read first from a per-term cache file and scoped by
        // m_location, else the place text, else Google's last fix.
        final String constraint = (String) args[0];
        AutoSuggestBusiness[] result = null;
        try {
            final android.location.Location LastLocation = getGoogleHelper().getLastLocation();
            AutoSuggestMyBookTask autoSuggestMyBookTask = new AutoSuggestMyBookTask(this);
            autoSuggestMyBookTask.setConstraint(constraint);
            // The cache file name includes the raw term, for example "mybook_suggest_pizza" for
            // "pizza".
            autoSuggestMyBookTask.setCacheFile(new File(getExternalCacheDir(), "mybook_suggest_" + constraint));
            autoSuggestMyBookTask.loadFromCachedDataFirst(true);
            if (m_location != null) {
                autoSuggestMyBookTask.setLatitude(m_location.latitude);
                autoSuggestMyBookTask.setLongitude(m_location.longitude);

            } else if (m_currentWhereText != null) {
                autoSuggestMyBookTask.setLocation(m_currentWhereText);

            } else if (LastLocation != null) {
                autoSuggestMyBookTask.setLatitude(LastLocation.getLatitude());
                autoSuggestMyBookTask.setLongitude(LastLocation.getLongitude());
                m_location = GoogleUtil.parseGoogleLocation(this, LastLocation);

            } else {
                // With no location at all the method returns early. The finally block still posts
                // a null result, which clears the suggestion list if the term is still current.
                return;
            }

            result = autoSuggestMyBookTask.execute();
            // Thread.interrupted detects a cancel from afterSearchTextChanged and clears the flag.
            // The early return still reaches finally, and runTaskAutosuggestBusinessUpdate then
            // drops the answer because the term has changed.
            if (Thread.interrupted()) {
                return;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // the UI is always updated, with whatever result was obtained
            execUI(1, constraint, result);
        }
    }

    private void runTaskAutosuggestBusinessUpdate(Object... args) {
        final String constraint = (String) args[0];

        // Ignores answers for an older term. constraint is non-null here because code 0 is only
        // submitted with a non-null term.
        if (!constraint.equals(m_currentWhatText)) {
            return;
        }

        final AutoSuggestBusiness[] result = (AutoSuggestBusiness[]) args[1];
        m_whatList.clear();

        if (result != null) {
            Collections.addAll(m_whatList, result);
        }

        // Arriving results replace the offline row, so the list shows suggestions again.
        m_showUnavailableOffline = false;
        final DataSetObserver observer = m_whatObserver;
        if (observer != null) {
            observer.onChanged();
        }
    }

    private void runTaskDirectToAddPhoto(Object... args) {
        // Hides the keyboard, then fetches full details for the ypId in args[0]. If uploads are
        // allowed, the photo picker opens with request code 2; otherwise toast type 3 is shown. A
        // null business does nothing. Code 2 does not end this screen in onActivityResult; the
        // photo-upload broadcast does that.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        final BusinessDetailsTask task = new BusinessDetailsTask(this, (String) args[0], true);

        try {
            showLoadingDialog();
            final User user = Data.appSession().getUser();
            if (user != null && user.isSignedInToYP()) {
                task.setAccessToken(user.accessToken);
            }

            final Business biz = task.execute();
            if (biz != null && biz.photosUploadAllowed) {
                PhotoPickerIntent intent = new PhotoPickerIntent(this, true);
                intent.setBusiness(biz);
                intent.skipVerify(true);
                startActivityForResult(intent, 2);
            } else if (biz != null) {
                execUI(14, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void runTaskDirectToReview(Object... args) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Fetches full details for the ypId in args[0]; the dialog is shown before the fetch and
        // hidden in finally on every path.
        final BusinessDetailsTask task = new BusinessDetailsTask(this, (String) args[0], true);

        try {
            showLoadingDialog();
            final User user = Data.appSession().getUser();
            if (user != null && user.isSignedInToYP()) {
                task.setAccessToken(user.accessToken);
            }

            final Business biz = task.execute();
            if (biz != null) {
                WriteReviewIntent intent = new WriteReviewIntent(this);
                intent.setBusiness(biz);
                int requestCode = 0;

                // A review saved locally counts as existing even if the server says the user has
                // not reviewed the business, and the local copy is preferred for editing.
                boolean hasSavedReview = LocalStorageUtil.getInstance().hasLocalReviewForThisBusiness(biz.impression.listingId);
                if (!biz.isReviewedByCurrentUser && !hasSavedReview) {
                    startActivityForResult(intent, requestCode); // write a new review if none found
                } else {
                    Review review = hasSavedReview ?
                            LocalStorageUtil.getInstance().mSavedReviewMap.get(biz.impression.listingId) :
                            biz.currentReview;
                    // A suppressed review cannot be edited, so a message is shown and the method
                    // returns before opening the editor or logging the click. The finally block
                    // still hides the dialog.
                    if (review != null && review.suppressed) {
                        showMessageDialog(getString(R.string.current_user_review_suppressed));
                        return;
                    } else if (review != null) {
                        intent.setEditReview(true, review.body, review.id, (int) review.rating);
                        intent.setRatingAttributes(ReviewRatingUtils.getRatingAttributes(biz, ReviewRatingUtils.convertArrayToMap(review.ratingAttributes)));
                        if (review.linkedImageArray != null && review.linkedImageArray.length > 0) {
                            intent.setLinkedImageList(new ArrayList<Image>(
                                    Arrays.asList(review.linkedImageArray)));
                        }
                    }
                    startActivityForResult(intent, 3); // edit the existing review
                }

                // The click is logged with the business's heading code after navigation starts,
                // and only when a heading code exists.
                if (biz.impression != null && biz.impression.headingCode != null) {
                    logBusinessClick(biz.impression.headingCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoadingDialog();
        }
    }

    private void runTaskLocationRequest(Object... args) {
        try {
            final String constraint = (String) args[0];
            // Place suggestions are biased by the session location, not by m_location. With no
            // session location, "united+states" is passed as the location.
            final Location location = Data.appSession().getLocation();

            final AutoSuggestLocationsTask task = new AutoSuggestLocationsTask(this);
            task.setConstraint(constraint);
            task.setCacheFile(new File(getExternalCacheDir(), "location_" + constraint));
            task.loadFromCachedDataFirst(true);

            if (location != null) {
                task.setLatitude(location.latitude);
                task.setLongitude(location.longitude);
            } else {
                task.setLocation("united+states");
            }

            final AutoSuggestLocation[] results = task.execute();

            // A request cancelled by a newer keystroke returns here without updating the list.
            if (Thread.interrupted()) {
                return;
            }

            // Failures are only printed, so the place list keeps what afterSearchTextChanged left
            // in it, which is empty.
            execUI(3, constraint, results);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskLocationUpdate(Object... args) {
        final String constraint = (String) args[0];
        if (!constraint.equals(m_currentWhereText)) {
            return;
        }

        final AutoSuggestLocation[] result = (AutoSuggestLocation[]) args[1];
        m_whereList.clear();

        if (result != null) {
            Collections.addAll(m_whereList, result);
        }

        m_showUnavailableOffline = false;
        final DataSetObserver observer = m_whereObserver;
        if (observer != null) {
            observer.onChanged();
        }

    }

    /** Only called for loading location, not search */
    private void runTaskCurrentLocationRequest() {

        // Without m_location and without a Google fix, asks for location settings unless they were
        // denied earlier, and stops. A later fix reaches parseGoogleLocation, which runs code 4
        // again.
        if (m_location == null) {
            android.location.Location googleLastLocation = getGoogleHelper().getLastLocation();

            if (googleLastLocation == null) {
                if (!getGoogleHelper().isLocationPermissionOrSettingDenied) {
                    getGoogleHelper().checkLocationSettings(this);
                }

                return;
            } else {
                m_location = GoogleUtil.parseGoogleLocation(this, googleLastLocation);
            }
        }

        // With a location, code 5 refreshes business suggestions, and an empty term also loads
        // nearby businesses through code 12.
        hideLoadingDialog();

        execUI(5);
        if (TextUtils.isEmpty(m_currentWhatText)) {
            execBG(12);
        }

    }

    private void runTaskCurrentLocationUpdate() { // Loading up AutoSuggest Business
        // Reruns business suggestions for the current term unless the user is typing a place, then
        // stores m_location's full name as the place text without changing the field.
        if (!mSearchLocationField.isFocused()) {
            afterSearchTextChanged(m_currentWhatText);
        }

        m_currentWhereText = m_location.fullName;
    }

    private void runTaskTrySearchingAmbiguous(Object... args) {
        // Lists each candidate place as a place row so the user can pick one, then shows the
        // unresolved-location dialog. args[1] must be non-null.
        String location = (String) args[0];
        Location[] aLocation = (Location[]) args[1];

        m_whereList.clear();
        for (Location yellowPagesLocation : aLocation) {
            m_whereList.add(convertLocationToAutosuggest(yellowPagesLocation));
        }
        final DataSetObserver observer = m_whereObserver;
        if (observer != null) {
            observer.onChanged();
        }
        showAmbiguousGeocodeError(location);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by the tag their getView set: a business suggestion, a Business, a
        // place suggestion, or the "current location" label string.
        final Object obj = view.getTag();
        if (obj instanceof AutoSuggestBusiness) {
            AutoSuggestBusiness autoSuggest = (AutoSuggestBusiness) obj;

            // Business picks go to the photo flow (code 10), then to My Book when a category is
            // given, else to the review flow (code 7). A suggestion is first turned into a minimal
            // Business for My Book.
            if (mUGCAddPhotoFlow) {
                execBG(10, autoSuggest.ypid);
            } else if (mFavoriteCategory != null) {
                addBusinessToCollection(convertAutosuggestBusinessToBusiness(autoSuggest));
            } else {
                execBG(7, autoSuggest.ypid, m_currentWhatText, autoSuggest.zip);
            }
        } else if (obj instanceof Business) {
            Business business = (Business) obj;

            if (mUGCAddPhotoFlow) {
                execBG(10, business.impression.ypId);
            } else if (mFavoriteCategory != null) {
                addBusinessToCollection((Business) obj);
            } else {
                execBG(7, business.impression.ypId, m_currentWhatText, business.zip);
            }
        } else if (obj instanceof AutoSuggestLocation) {
            // The picked place becomes m_location and starts a nearby search. setText fires the
            // watcher while the location field still has focus. Moving focus to the business field
            // then triggers the focus listener, which swaps back to business suggestions.
            m_location = convertAutosuggestToLocation((AutoSuggestLocation) obj);
            m_currentWhereText = m_location.fullName;
            execBG(12);
            mSearchLocationField.setText(m_currentWhereText);
            mClearLoc.setVisibility(View.VISIBLE);
            mSearchTextField.requestFocus();
        } else if (getString(R.string.current_location).equals(obj)) {
            m_location = GoogleUtil.parseGoogleLocation(this, Data.appSession().getLastDeviceLocation());

            if (!AndroidPermissionManager.isLocationPermissionGranted(this)) {
                AndroidPermissionManager.isLocationPermissionEnabled(this);
            } else {

                execBG(4);
                m_currentWhereText = getString(R.string.current_location);
                mSearchLocationField.setText(m_currentWhereText);
                mClearLoc.setVisibility(View.VISIBLE);
                mSearchTextField.requestFocus();
            }
        }

    }

    private Business convertAutosuggestBusinessToBusiness(AutoSuggestBusiness autoSuggestItem) {

        // Copies suggestion fields into a new Business; the suggestion's ypid fills both ypId and
        // listingId.
        Business business = new Business();
        business.impression = new BusinessImpression();
        business.impression.ypId = business.impression.listingId = autoSuggestItem.ypid;
        business.city = autoSuggestItem.postalCity;
        business.name = autoSuggestItem.suggestion;
        business.address = autoSuggestItem.addressText;
        business.distance = autoSuggestItem.distance;
        business.primaryCollection = autoSuggestItem.collection;
        business.state = autoSuggestItem.state;
        business.zip = autoSuggestItem.zip;

        return business;
    }

    private void addBusinessToCollection(Business business) {
        FavoriteCategory[] categories;

        // An unnamed category means a new one is built from the business. Its name is the primary
        // collection with the first letter upper-cased and its code is the collection itself, so
        // "restaurants" gives name "Restaurants". The collection must be non-empty for charAt(0).
        if (TextUtils.isEmpty(mFavoriteCategory.name)) {
            // no category name given: create a category from the business's primary collection
            FavoriteCategory category = new FavoriteCategory();

            StringBuilder primaryCollection = new StringBuilder(business.primaryCollection);
            primaryCollection.setCharAt(0, Character.toUpperCase(primaryCollection.charAt(0)));
            category.name = primaryCollection.toString();
            category.code = business.primaryCollection;

            categories = new FavoriteCategory[]{category};
        } else {
            // set business primary collection to be the existing category
            Data.myBookSession().setBusinesses(null);
            business.primaryCollection = mFavoriteCategory.code;
            categories = new FavoriteCategory[]{mFavoriteCategory};
        }

        // Sends the category change, broadcasts the addition with index -1, and records the
        // business for the result extra. The screen stays open, so more businesses can be added.
        FavoriteOrganizeTasks favoriteOrganizeTasks = new FavoriteOrganizeTasks(this, this, this);
        favoriteOrganizeTasks.sendCategories(categories, business, -1);
        YPBroadcast.myBookBusinessAdded(mContext, business, -1);

        mAddBusinessList.add(business); // Add to list;
    }

    /*
     ***************************** Support for the AutoSuggest ListView ***************************
     */
    private void addExpandSearchFooter() {
        // Remove Footer if user is Offline; return;
        if (m_showUnavailableOffline) {
            // When offline, no footer is shown and the current adapter is left as it is.
            removeListFooter();
            return;
        }

        // This footer is already showing, so nothing is redone and the adapter is not reset.
        if (m_listFooterView.getTag() != null && m_listFooterView.getTag().equals("ExpandSearchFooter")
                && m_listview.getFooterViewsCount() > 0) {
            return;
        }

        removeListFooter(); // Clean up Previous Footer;

        m_listFooterView.setTag("ExpandSearchFooter");
        m_listFooterText.setText(R.string.dahsboard_footer_expand_your_search);
        m_listFooterView.setOnClickListener(this);
        // The footer is added and then the business-suggestion adapter is set on the list.
        m_listview.addFooterView(m_listFooterView);
        m_listview.setAdapter(m_whatAdapter);
    }

    private void addAddBusinessFooter() {

        // Remove Footer if user is Offline; return;
        if (m_showUnavailableOffline) {
            removeListFooter();
            return;
        }

        // Same steps as addExpandSearchFooter, but with the add-business text and the full-results
        // adapter.
        if (m_listFooterView.getTag() != null && m_listFooterView.getTag().equals("AddBusinessFooter")
                && m_listview.getFooterViewsCount() > 0) {
            return;
        }

        removeListFooter(); // Clean up Previous Footer;

        m_listFooterView.setTag("AddBusinessFooter");
        m_listFooterText.setText(R.string.add_a_business_ugc);
        m_listFooterView.setOnClickListener(this);
        m_listview.addFooterView(m_listFooterView);
        m_listview.setAdapter(m_expandedSearchAndNearByResultAdapter);
    }

    /**
     * There is only one footer view, so removing it clears whichever footer kind is showing.
     */
    private void removeListFooter() {
        if (m_listview.getFooterViewsCount() > 0) {
            m_listview.removeFooterView(m_listFooterView);
        }
    }

    private void processAddBusinessClick() {
        // Prefills city and state from the session location. A successful result (request code 1)
        // ends this screen.
        AddBusinessIntent intent = new AddBusinessIntent(this);

        Location location = Data.appSession().getLocation();
        if (location != null) {
            intent.setCity(location.city);
            intent.setState(location.state);
        }

        startActivityForResult(intent, 1);
    }

    public void updateAutoSuggestAdapter() {
        // update whether we can access network
        m_showUnavailableOffline = !AppUtil.isNetworkEnabled(this);
        // Business field active: no dividers, and the footer and adapter follow the mode. The
        // add-business footer is used after expanding, the expand footer for suggestions, and the
        // plain list for nearby or history.
        if (!mSearchLocationField.isFocused()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            m_listview.setDivider(null);
            if (m_isExpandedSearch) {
                addAddBusinessFooter();
            } else if (!mNearByResultsAdapter) {
                addExpandSearchFooter();
            } else {
                m_listview.setAdapter(m_expandedSearchAndNearByResultAdapter);
            }

            String constraint = mSearchTextField.getText().toString(); // Get the search term text
            // Returning from a place edit reruns suggestions for the kept term under the new
            // place. If the place was cleared, it falls back to the current location through code
            // 4.
            if (m_whereTextChanged) {
                m_whereTextChanged = false;
                if (!TextUtils.isEmpty(constraint)) {
                    afterSearchTextChanged(constraint);
                }
                if (TextUtils.isEmpty(m_currentWhereText)) {
                    if (m_location == null) {
                        m_location = Data.appSession().getLocation();
                    }
                    m_currentWhereText = getString(R.string.current_location);
                    execBG(4);
                }
            }
        } else {
            // Location field active: footers are dropped, any pending business suggestion request
            // is cancelled, place rows get 1 px dividers, and the trimmed field text becomes the
            // current place.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            removeListFooter();// Clear Previous Footers
            if (m_whatTask != null) {
                m_whatTask.cancel(true);
                m_whatTask = null;
            }
            m_listview.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_divider)));
            m_listview.setDividerHeight(1);

            m_listview.setAdapter(m_whereAdapter);
            m_currentWhereText = mSearchLocationField.getText().toString().trim();
        }

    }

    private void afterSearchTextChanged(String aFieldText) {

        // A change is routed by which field has focus, not by which field changed, and an empty
        // term becomes null.
        if (!mSearchLocationField.isFocused()) { // Exec business search

            if (aFieldText != null && aFieldText.length() > 0) {
                m_currentWhatText = aFieldText;
            } else {
                m_currentWhatText = null;
            }

            if (m_isExpandedSearch) {
                addAddBusinessFooter();
            } else if (!mNearByResultsAdapter) {
                addExpandSearchFooter();
            }

            // A non-null term cancels the previous suggestion request, interrupting its thread,
            // and submits code 0. If there is no executor, nothing is sent.
            if (m_currentWhatText != null) {
                if (m_whatTask != null) {
                    m_whatTask.cancel(true);
                    m_whatTask = null;
                }

                m_showUnavailableOffline = !AppUtil.isNetworkEnabled(this);
                if (mExecutor != null) {
                    m_whatTask = mExecutor.submit((Callable<Void>) new SelfTask(this, 0, m_currentWhatText));
                }

            }

            mClearText.setVisibility((aFieldText != null && aFieldText.length() > 0) ? View.VISIBLE : View.GONE);

        } else { // Exec Location Search
            if (aFieldText.length() > 0) {
                m_currentWhereText = aFieldText;
            } else {
                m_currentWhereText = null;
            }

            m_whereTextChanged = true;

            // The "current location" label is not searched, so it becomes null and no request is
            // sent, but the list is still cleared below.
            if (getString(R.string.current_location).equals(m_currentWhereText)) {
                m_currentWhereText = null;
            }

            // Each new place cancels both the pending suggestion request and the geocode, then
            // submits codes 2 and 11.
            if (m_currentWhereText != null) {
                if (m_whereTask != null) {
                    m_whereTask.cancel(true);
                    m_whereTask = null;
                }
                if (m_locationGeoTask != null) {
                    m_locationGeoTask.cancel(true);
                    m_locationGeoTask = null;
                }
                if (mExecutor != null) {
                    m_whereTask = mExecutor.submit((Callable<Void>) new SelfTask(UGCSearchActivity.this, 2,
                            m_currentWhereText));
                    m_locationGeoTask = mExecutor.submit((Callable<Void>) new SelfTask(UGCSearchActivity.this, 11));
                }
            }

            // The place list is emptied right away; fresh rows arrive through code 3.
            m_whereList.clear();
            m_showUnavailableOffline = !AppUtil.isNetworkEnabled(this);
            DataSetObserver observer = m_whereObserver;
            if (observer != null) {
                observer.onChanged();
            }
            mClearLoc.setVisibility((aFieldText != null && aFieldText.length() > 0) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSessionChanged(Session session, String key) {

        // Acts once: either location key removes this listener. A valid session location fills
        // m_location only if it is still empty.
        if (session instanceof AppSession) {
            if (AppSession.LOCATION.equals(key)) {
                session.removeListener(this);
                if (m_location == null) {
                    m_location = Data.appSession().getLocation();
                }
            } else if (AppSession.LOCATION_INVALID.equals(key)) {
                session.removeListener(this);
            }
        }

    }

    @Override
    public void onGoogleLocationUpdate(android.location.Location googleLatLng) {
        parseGoogleLocation(googleLatLng);
    }

    private void parseGoogleLocation(android.location.Location googleLatLng) {
        // Only the first fix is used. It becomes m_location, starts code 4, and seeds the session
        // location if the session has none.
        if (m_location == null) {
            m_location = GoogleUtil.parseGoogleLocation(this, googleLatLng);

            execBG(4);

            if (Data.appSession().getLocation() == null) {
                Data.appSession().setLocation(m_location);
            }
        }
    }

    @Override
    public void onAndroidPermissionGranted() {
        // Starts the current-location request and marks the place as the "current location" label.
        execBG(4);
        m_currentWhereText = getString(R.string.current_location);
    }

    @Override
    public void onAndroidPermissionDenied() {
        Toast.makeText(mContext, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
    }

    private class ReviewPhotoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Review-written broadcasts are received but ignored here; reviews close this screen
            // through onActivityResult.
            if ("com.pelnonix.android.MULTIPLE_PHOTOS_UPLOADED".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /*
     ************************************* TextWatcher Functions ********************************
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in either field ends expanded-search mode.
        m_isExpandedSearch = false;

        // In the business field, typed text switches off the nearby list. Emptying the field drops
        // the footer and either fetches nearby businesses (after an expanded search) or reshows
        // the list already held.
        if (!mSearchLocationField.isFocused()) {
            if (s.length() > 0) {
                mNearByResultsAdapter = false;
            } else if (s.length() == 0) {
                mNearByResultsAdapter = true;
                removeListFooter();
                if (mGetNearByResultsWhenSearchTermCleared) {
                    execBG(12);
                    mGetNearByResultsWhenSearchTermCleared = false;
                } else {
                    m_listview.setAdapter(m_expandedSearchAndNearByResultAdapter);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims before routing, so "  pizza " searches "pizza" and a field of only spaces counts
        // as empty.
        afterSearchTextChanged(s.toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    /*
     ************************************* ExpandedSearchResultAdapter and WhatAdapter *********
     */

    private class ExpandedSearchResultAdapter implements ListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Keeps only the latest observer; the update branches call it directly after refilling
            // the list.
            m_ExpandedSearchResultObserver = observer;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            m_ExpandedSearchResultObserver = null;
        }

        @Override
        public int getCount() {
            return m_ExpandedSearchResultList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < m_ExpandedSearchResultList.size()) {
                return m_ExpandedSearchResultList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getViewBusiness(position, convertView, parent);

        }

        private View getViewBusiness(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_ugc_autosuggest, null);
            }

            final Business item = (Business) getItem(position);
            final String suggestion = item.name;
            final String address = UIUtil.formatAddress(item.address, item.city, null,null);
            final String distance = UIUtil.formatDistanceWithFeet(item.distance);

            TextView tv = (TextView) view.findViewById(R.id.ugc_autosuggest_name);
            tv.setText(suggestion);

            if (item.inMyBook) {

                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_autosuggest_mb_ribbon, 0, 0, 0);
                tv.setCompoundDrawablePadding(ViewUtil.convertDp(8, UGCSearchActivity.this));
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            tv.setTextColor(mContext.getResources().getColor(R.color.general_medium_text_color));

            tv = (TextView) view.findViewById(R.id.ugc_autosuggest_address);
            tv.setText(address);
            tv.setTextColor(mContext.getResources().getColor(R.color.general_header_text_color));

            tv = (TextView) view.findViewById(R.id.ugc_autosuggest_distance);
            // Distance is hidden when it was measured from a last known point or is zero.
            // Otherwise the later check hides it whenever mNearByResultsAdapter is false, so it
            // shows only on the nearby or history list.
            if ((mUsingLastKnownLocation) || (item.distance == 0d)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(distance);
                if ((m_location != null && m_location.source == 0) || (mNearByResultsAdapter)) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
                if (!mNearByResultsAdapter) {
                    tv.setVisibility(View.GONE);
                }
            }

            // The tag carries the Business that onItemClick reads to decide the action.
            view.setTag(item);

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return m_ExpandedSearchResultList.isEmpty();
        }
    }

    private class WhatAdapter implements ListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are disabled while offline, so the single offline row cannot be tapped.
            getItem(position);
            return !m_showUnavailableOffline;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            m_whatObserver = observer;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            m_whatObserver = null;
        }

        @Override
        public int getCount() {
            // Offline shows exactly one row, the notice, whatever the list holds.
            return m_showUnavailableOffline ? 1 : m_whatList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < m_whatList.size()) {
                return m_whatList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            switch (type) {
                case 0:
                    return getViewOffline(position, convertView, parent);

                case 1:
                    return getViewSuggestion(position, convertView, parent);
            }
            return null;
        }

        private View getViewOffline(int position, View convertView, ViewGroup parent) {
            // Gets only offline-type views back from the list, because getItemViewType separates
            // them from suggestion rows.
            TextView text = (TextView) convertView;
            if (text == null) {
                final int pv = ViewUtil.convertDp(24, UGCSearchActivity.this);
                text = new TextView(UGCSearchActivity.this);
                text.setGravity(Gravity.CENTER);
                text.setPadding(ViewUtil.convertDp(0, UGCSearchActivity.this), pv, 0, pv);
                text.setText(R.string.suggestions_not_available);
                text.setTextColor(0xff545350);
                text.setTextSize(14);
            }

            return text;
        }

        private View getViewSuggestion(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_ugc_autosuggest, null);
            }

            final AutoSuggestBusiness item = (AutoSuggestBusiness) getItem(position);
            final String suggestion = item.suggestion;
            final String address = UIUtil.formatAddress(item.addressText, item.postalCity, null,null);
            final String distance = UIUtil.formatDistance(item.distance);

            TextView tv = (TextView) view.findViewById(R.id.ugc_autosuggest_name);
            tv.setText(suggestion);

            // Suggestions whose source matches the My Book label, ignoring case, get the ribbon
            // icon.
            if (getString(R.string.mybook).equalsIgnoreCase(item.source)) {

                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_autosuggest_mb_ribbon, 0, 0, 0);
                tv.setCompoundDrawablePadding(ViewUtil.convertDp(8, UGCSearchActivity.this));
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            tv.setTextColor(mContext.getResources().getColor(R.color.general_medium_text_color));

            tv = (TextView) view.findViewById(R.id.ugc_autosuggest_address);
            tv.setText(address);
            tv.setTextColor(mContext.getResources().getColor(R.color.general_header_text_color));

            tv = (TextView) view.findViewById(R.id.ugc_autosuggest_distance);
            if (item.distance != 0d) {
                tv.setText(distance);
            } else {
                tv.setVisibility(View.GONE);
            }
            // Only display the distance for a device location
            tv.setVisibility((m_location != null && m_location.source == 0) ? View.VISIBLE : View.GONE);

            view.setClickable(false);
            view.setTag(item);

            return view;
        }

        @Override
        public int getItemViewType(int position) {

            // Type 0 is the offline notice and type 1 a suggestion. A position past the list also
            // falls to 0.
            if (m_showUnavailableOffline) {
                return 0;
            } else {
                if (position < m_whatList.size()) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEmpty() {
            return m_whatList.isEmpty();
        }

    }

    /*
     ************************************* WhereAdapter *****************************************
     */
    private class WhereAdapter implements ListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            m_whereObserver = observer;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            m_whereObserver = null;
        }

        @Override
        public int getCount() {
            // Row 0 is always "current location", followed by one row per place suggestion;
            // offline shows only the notice. Example: three suggestions give four rows, and
            // position 2 maps to list index 1.
            if (m_showUnavailableOffline) {
                return 1;
            } else {
                return 1 + m_whereList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (m_showUnavailableOffline) {
                return getString(R.string.suggestions_not_available);
            } else {
                if (position == 0) {
                    return getString(R.string.current_location);
                } else {
                    position -= 1;
                    if (position < m_whereList.size()) {
                        return m_whereList.get(position);
                    }
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            switch (type) {
                case 0:
                    return getViewOffline(convertView);

                case 1:
                    return getViewCurrentLocation(convertView);

                case 2:
                    return getViewLocation(position, convertView);
            }
            return null;
        }

        private View getViewOffline(View convertView) {
            TextView text = (TextView) convertView;
            if (text == null) {
                final int pv = ViewUtil.convertDp(24, UGCSearchActivity.this);
                text = new TextView(UGCSearchActivity.this);
                text.setGravity(Gravity.CENTER);
                text.setPadding(ViewUtil.convertDp(0, UGCSearchActivity.this), pv, 0, pv);
                text.setText(R.string.suggestions_not_available);
                text.setTextColor(0xff545350);
                text.setTextSize(14);
            }

            return text;
        }

        private View getViewCurrentLocation(View convertView) {
            TextView text = (TextView) convertView;
            if (text == null) {
                text = createListItemView();
                text.setText(R.string.current_location);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setPadding(ViewUtil.convertDp(16, UGCSearchActivity.this), 0, 0, 0);
                text.setTextColor(0xff067ab4);
                // Tagged with the label string so onItemClick recognises this row.
                text.setTag(getString(R.string.current_location));
            }

            return text;
        }

        private View getViewLocation(int position, View convertView) {
            TextView text = (TextView) convertView;
            if (text == null) {
                text = createListItemView();
            }

            final AutoSuggestLocation item = (AutoSuggestLocation) getItem(position);
            final String address = item.address;
            // When a place is typed, UIUtil.bold is given the address together with that text.
            if (m_currentWhereText != null) {
                text.setText(UIUtil.bold(address, m_currentWhereText));
            } else {
                text.setText(address);
            }
            text.setTag(item);

            return text;
        }

        private TextView createListItemView() {
            TextView text = new TextView(UGCSearchActivity.this);
            text.setTextColor(0xff404040);
            text.setTextSize(15);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setGravity(Gravity.CENTER_VERTICAL);
            final int ph = ViewUtil.convertDp(12, UGCSearchActivity.this);
            text.setPadding(ph, 0, ph, 0);
            final int h = ViewUtil.convertDp(42, UGCSearchActivity.this);
            // Each row is 42 dp high and spans the list width.
            text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return text;
        }

        @Override
        public int getItemViewType(int position) {
            // Types are 0 for the offline notice, 1 for current location and 2 for a place
            // suggestion. They must stay in step with getItem's one-row shift.
            if (m_showUnavailableOffline) {
                return 0;
            } else {
                if (position == 0) {
                    return 1;
                } else {
                    position -= 1;
                    if (position < m_whereList.size()) {
                        return 2;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public boolean isEmpty() {
            // Never empty, because the current-location row or the offline row is always counted.
            return false;
        }

    }

    @Override
    public void startMyBookActivity(Intent intent, int requestCode) {
        // A negative request code means no result is expected back.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void toastAndFinish(CharSequence message, Intent intent, int requestCode) {
        // Shows the message when one is given.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showProgressBar(boolean show) {

    }

    private void logBusinessClick(String vertical) {
        // Sends a click analytics event with fixed keys and values, plus the heading code under
        // "prop65".
        Bundle params = new Bundle();
        params.putString("eVar6", "2315");
        params.putString("prop6", "2315");
        params.putString("eVar8", "pta_select_business");
        params.putString("prop8", "pta_select_business");
        params.putString("events", "event3,event66");
        params.putString("prop65", vertical);
        params.putString("eVar45", "Android");
        Log.admsClick(this, params);
    }

}
