/*
 * Runs the search screen: a toolbar with a what-field and a where-field whose edits, focus changes
 * and keyboard actions start tasks on a SearchViewModel, whose LiveData results are shown by a
 * SearchRVAdapter in the list below. Picking a row or pressing the keyboard action does one of
 * three things: it fetches a business detail, which opens a BPP screen through the business
 * observer; it sets a new app location and returns it as the activity result; or it starts a
 * results screen through SRPIntent. The searchType read from the intent decides which field gets
 * focus, which suggestions load and how the results screen is set up. It changes at runtime on
 * voice input, on the menu back arrow, and when the what-field gains focus during a location
 * search. onCreate must create the view model before setUpToolbar, because the requestFocus calls
 * inside setUpToolbar fire the focus listeners, which call into it.
 */
package com.pelnonix.android.ypmobile.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.libhelper.google.IGoogleLocationListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.bpp.BPPUtil;
import com.pelnonix.android.ypmobile.data.AutoSuggestBusiness;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.AutoSuggestMenu;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.SearchHistory;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.enums.SearchType;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.BPPIntent;
import com.pelnonix.android.ypmobile.intent.SRPIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.SearchLogging;
import com.pelnonix.android.ypmobile.util.LogUtil;
import com.pelnonix.android.ypmobile.util.SearchHistoryStorageUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends YPContainerActivity implements View.OnClickListener, Session.Listener, IGoogleLocationListener, IAndroidPermissionListener {
    /**
     * Runs the background lookups (suggestions, history, locations, business detail) and publishes
     * their results as LiveData, observed in setupObservables.
     */
    private SearchViewModel mSearchViewModel;
    private Toolbar mToolbar;
    /**
     * Inflated toolbar_dual_searchbar view that holds both fields, the clear icons, the voice
     * button and the menu back arrow; built in setUpToolbar.
     */
    private View mToolbarSearchBox;
    private EditText mSearchTextField;
    private EditText mSearchLocationField;
    /**
     * Clear icons, one per field, each shown only while its field has text (see
     * handleClearButtonVisibility).
     */
    private ImageView mClearText, mClearLoc;
    private RecyclerView mSearchList;
    /**
     * Mode of the screen, taken from the intent's ordinal extra. User actions can reassign it to
     * SEARCH or VOICE_SEARCH, so later checks see the current mode rather than the launch mode.
     */
    private SearchType searchType;
    /**
     * Adapter position of the last row passed to startSRPOrBPPActivity; logBPPOnClick reports it
     * once the business detail arrives.
     */
    private int position;

    /**
     * Cancel handler: hides the keyboard for both fields, then calls YPContainerActivity's
     * onBackPressed directly.
     */
    private final View.OnClickListener onModelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtil.hideVirtualKeyboard(SearchActivity.this, mSearchTextField);
            AppUtil.hideVirtualKeyboard(SearchActivity.this, mSearchLocationField);

            SearchActivity.super.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra holds an enum ordinal, and a missing extra falls back to SEARCH's ordinal,
        // which maps back to SearchType.SEARCH. An ordinal outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        searchType = SearchType.values()[getIntent().getIntExtra("searchType",
                SearchType.SEARCH.ordinal())];

        // With no known app location, this passes the activity (which implements the permission
        // callbacks below) to the permission manager and subscribes to app session events.
        // onSessionChanged unsubscribes once a LOCATION or LOCATION_INVALID event arrives.
        if (Data.appSession().getLocation() == null) {
            AndroidPermissionManager.isLocationPermissionEnabled(this);
            Data.appSession().addListener(this);
        }

        // The search session listener stays for the activity's lifetime; onSessionChanged ignores
        // its events, and onDestroy removes it.
        Data.searchSession().addListener(this);
        setContentView(R.layout.activity_search);

        // Scoped to this activity through ViewModelProvider, so the same SearchViewModel instance
        // survives configuration changes.
        mSearchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        mSearchViewModel.setExecutorService(getExecutor());

        mSearchList = findViewById(R.id.search_list);

        // Observers are attached before the toolbar fields exist. LiveData delivers only once the
        // activity is started, and by then setUpToolbar has created the fields the observers
        // touch.
        setupObservables();
        // Google location updates come back to this activity through onGoogleLocationUpdate.
        getGoogleHelper().setGoogleLocationListener(this);
        setUpToolbar();
        Log.admsAndYpcstPageView(this, "search_interface", "1109", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a results or BPP screen logs another page view.
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.search_pagename));
        enableToolbarBackButton(true);

        // Cleared after enableToolbarBackButton so no navigation icon shows; the search bar's own
        // nav_cancel view handles going back.
        mToolbar.setNavigationIcon(null);
        mToolbar.setNavigationOnClickListener(null);
    }

    private void setupObservables() {
        // A title selects the two-argument dialog, and a message without a title uses the
        // one-argument form; when both are null nothing is shown.
        mSearchViewModel.getShowDialog().observe(this, message -> {
            if (message.getTitle() != null) {
                showMessageDialog(message.getTitle(), message.getMessage());
            } else if (message.getMessage() != null) {
                showMessageDialog(message.getMessage());
            }
        });

        mSearchViewModel.getIsLoading().observe(this, isLoading -> {
            if (isLoading) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        });

        // A resolved current location labels the where-field, then goes to setResultAndFinish,
        // which stores it and may finish the screen or start a search.
        mSearchViewModel.getCurrentLocation().observe(this, location -> {
            mSearchLocationField.setText(getString(R.string.current_location));
            setResultAndFinish(location);
        });

        // Each new list of rows builds a fresh adapter through setAdapter instead of updating the
        // existing one.
        mSearchViewModel.getSearchListData().observe(this, this::setAdapter);

        // A fetched business detail is logged with the stored position, then opened in the BPP
        // activity chosen by BPPUtil; this activity stays open underneath.
        mSearchViewModel.getBusiness().observe(this, business -> {
            logBPPOnClick(business);

            BPPIntent bppIntent = new BPPIntent(SearchActivity.this, BPPUtil.getBPPActivity());
            bppIntent.setBusiness(business);

            startActivity(bppIntent);
        });
    }

    /**
     * Builds a new SearchRVAdapter from the rows plus the current field texts and mode, and wires
     * each row callback to navigation. It runs for every list the view model emits and, with an
     * empty list, from clearRVAdapter; each call also replaces the scroll listener.
     */
    private void setAdapter(List<Object> searchData) {
        SearchRVAdapter rvAdapter = new SearchRVAdapter(searchData, mSearchTextField.getText().toString(), mSearchLocationField.getText().toString(), searchType, mSearchViewModel);
        mSearchList.setAdapter(rvAdapter);

        rvAdapter.setOnItemClickListener(new SearchRVAdapter.OnItemClickListener() {
            @Override
            public void onSearchHistory(Object item, int position) {
                if (item instanceof SearchHistory) {
                    SearchHistory searchHistory = (SearchHistory) item;

                    // History rows with a null term are ignored. Otherwise the term fills the
                    // what-field before navigation so validateSearch sees it, and that setText
                    // also fires the text watcher's suggestion task.
                    if (searchHistory.searchTerm != null) {
                        setSearchEditTextValue(searchHistory.searchTerm);
                        startSRPOrBPPActivity(searchHistory, position);
                    }
                }
            }

            @Override
            public void onBusinessItem(Object item, int position) {
                if (item instanceof AutoSuggestBusiness) {
                    AutoSuggestBusiness AutoSuggestBusinessResult = (AutoSuggestBusiness) item;
                    // Unlike the history and nearby rows, this one leaves the what-field text as
                    // the user typed it.
                    startSRPOrBPPActivity(AutoSuggestBusinessResult, position);
                }
            }

            @Override
            public void onNearByBusinessItem(Object item, int position) {
                if (item instanceof Business) {
                    Business business = (Business) item;

                    setSearchEditTextValue(business.name);
                    startSRPOrBPPActivity(business, position);
                }
            }

            @Override
            public void onLocationItem(Object item, int position) {
                if (item instanceof AutoSuggestLocation) {
                    AutoSuggestLocation autoSuggestLocation = (AutoSuggestLocation) item;
                    // Filling the where-field also fires the location watcher. setAppLocation then
                    // stores the place and returns it as the result, and validateSearch afterwards
                    // only raises an alert if the what-field is empty in a mode that requires it.
                    setLocationEditTextValue(autoSuggestLocation.address);
                    setAppLocation(autoSuggestLocation);
                    validateSearch();
                }
            }

            @Override
            public void onCurrentLocation() {
                // Without permission, this goes through the permission manager, whose grant
                // callback runs the same current-location task; with permission it starts the task
                // directly.
                if (!AndroidPermissionManager.isLocationPermissionGranted(SearchActivity.this)) {
                    AndroidPermissionManager.isLocationPermissionEnabled(SearchActivity.this);
                } else {
                    mSearchViewModel.runTaskGetCurrentLocation(SearchActivity.this, getGoogleHelper());
                }
            }

            @Override
            public void onMenuItem(Object item, int position) {
                if (item instanceof AutoSuggestMenu) {
                    AutoSuggestMenu autoSuggestMenu = (AutoSuggestMenu) item;

                    // The menu item replaces the what-field text, which in MENU_SEARCH also reruns
                    // the menu lookup through the text watcher. Timing, logging and navigation
                    // happen only if validateSearch passes.
                    mSearchTextField.setText(autoSuggestMenu.menuItem);

                    if (validateSearch()) {
                        LocalyticsLogging.getInstance().startTime(1);

                        LocalyticsLogging.getInstance().eventRestaurantMenuSearch(autoSuggestMenu.menuItem);
                        startBusinessSRPActivity(autoSuggestMenu.menuItem);
                    }
                }
            }

            @Override
            public void onClearAllHistory() {
                // Reloads history or nearby places after the adapter's clear-all action.
                mSearchViewModel.runTaskGetHistoryOrNearByPlaces();
            }
        });

        mSearchList.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
           // Logs only while the user drags the list, not during flings or programmatic scrolls;
           // each scroll change during one drag logs again.
           if (mSearchList.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
               logADMSPageScrollEvent();
           }
        });
    }

    /**
     * Returns false after showing an alert and focusing the offending field. An empty what-field
     * fails only in SEARCH, BPP_LOCATION_SEARCH and MENU_SEARCH; in other modes it returns true
     * without checking the where-field. A non-empty what-field with an empty where-field fails in
     * every mode, e.g. "pizza" with "" gives the location alert.
     */
    private boolean validateSearch() {
        if (TextUtils.isEmpty(mSearchTextField.getText())) {
            if (searchType == SearchType.SEARCH || searchType == SearchType.BPP_LOCATION_SEARCH) {
                showErrorAlert(getString(R.string.we_need_a_what), getString(R.string.give_us_something_to_look_for));
                mSearchTextField.requestFocus();
                return false;
            } else if (searchType == SearchType.MENU_SEARCH) {
                showErrorAlert(getString(R.string.we_need_food), getString(R.string.please_give_us_menu_item));
                mSearchTextField.requestFocus();
                return false;
            }
        } else if (TextUtils.isEmpty(mSearchLocationField.getText())) {
            showErrorAlert(getString(R.string.want_to_change_your_location), getString(R.string.please_enter_one_and_we_will_find_you));
            mSearchLocationField.requestFocus();
            return false;
        }

        return true;
    }

    private void setLocationEditTextValue(String text) {
        mSearchLocationField.setText(text);
        // Selecting all lets the next keystroke replace the whole inserted value.
        mSearchLocationField.selectAll();
    }

    private void setSearchEditTextValue(String text) {
        mSearchTextField.setText(text);
        mSearchTextField.selectAll();
    }

    private void clearRVAdapter() {
        // An empty list still goes through setAdapter, so the row callbacks and scroll listener
        // are reset as well.
        setAdapter(new ArrayList<>());
    }

    /**
     * Builds the dual search bar inside the action bar toolbar, prefills both fields, attaches the
     * listeners, and focuses the field that fits the mode.
     */
    private void setUpToolbar() {
        // Removes any earlier toolbar content so a repeat call does not stack a second search bar;
        // on the first call mToolbar is still null.
        if (mToolbar != null && mToolbar.getChildCount() > 0) {
            mToolbar.removeAllViews();
        }
        mToolbar = getActionBarToolbar();
        mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.SEARCH_INTERFACE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Toolbar.LayoutParams toolbarLayoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent, so the toolbarLayoutParams set at the end decide its size in
        // the toolbar.
        mToolbarSearchBox = getLayoutInflater().inflate(R.layout.toolbar_dual_searchbar, null);
        mSearchTextField = mToolbarSearchBox.findViewById(R.id.toolbar_search_field);
        mSearchLocationField = mToolbarSearchBox.findViewById(R.id.toolbar_location_field);

        mSearchTextField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Both fields start with a search key; in location modes the where-field is switched to
        // Done further down.
        mSearchLocationField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mClearText = mToolbarSearchBox.findViewById(R.id.toolbar_clear_txt);
        mClearText.setOnClickListener(this);
        // Hidden at first. The prefill below does not reveal the icons because the watchers are
        // attached later; the first focus or edit does.
        mClearText.setVisibility(View.GONE);

        mClearLoc = mToolbarSearchBox.findViewById(R.id.toolbar_clear_loc);
        mClearLoc.setOnClickListener(this);
        mClearLoc.setVisibility(View.GONE);

        Location appLocation = Data.appSession().getLocation();
        if (appLocation != null) {
            // source 0 is the device's current location
            if (appLocation.source == 0) {
                mSearchLocationField.setText(getString(R.string.current_location));
            } else if (appLocation.fullName != null) {
                mSearchLocationField.setText(appLocation.fullName);
            }
        }

        // The caller's searchTerm extra goes into the what-field before the watchers exist, so on
        // its own it starts no suggestion task.
        if (getIntent().getStringExtra("searchTerm") != null) {
            mSearchTextField.setText(getIntent().getStringExtra("searchTerm"));
        }

        // Listeners are attached only after the prefill. The requestFocus calls just below then
        // fire the focus listener, which starts the first lookup for the focused field.
        addCommonTextWatcher(mSearchTextField);
        addCommonTextWatcher(mSearchLocationField);

        addCommonFocusChangedListener(mSearchTextField);
        addCommonFocusChangedListener(mSearchLocationField);

        addCommonDoneKeyListener(mSearchTextField);
        addCommonDoneKeyListener(mSearchLocationField);

        // Location modes start in the where-field; all other modes start in the what-field.
        if (searchType == SearchType.LOCATION_SEARCH || searchType == SearchType.BPP_LOCATION_SEARCH) {
            AppUtil.showVirtualKeyboard(this, mSearchLocationField);
            mSearchLocationField.requestFocus();
        } else {
            AppUtil.showVirtualKeyboard(this, mSearchTextField);
            mSearchTextField.requestFocus();
        }

        if (searchType == SearchType.LOCATION_SEARCH || searchType == SearchType.BPP_LOCATION_SEARCH) {
            // Only the key label changes: the editor action listener treats every action id the
            // same.
            mSearchLocationField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (searchType == SearchType.MENU_SEARCH) {
            // Show back arrow to exit menu option screen and align text field
            mToolbarSearchBox.findViewById(R.id.toolbar_sub_search_arrow_menu).setVisibility(View.VISIBLE);
            mToolbarSearchBox.findViewById(R.id.toolbar_sub_search_arrow_menu).setOnClickListener(this);
            mSearchTextField.setHint(R.string.search_what_hint_menu);
            mSearchTextField.setPadding(
                    (int) getResources().getDimension(R.dimen.sb_left_padding_menu_arrow),
                    0,
                    (int) getResources().getDimension(R.dimen.search_box_right_padding),
                    0);
        }

        mToolbarSearchBox.findViewById(R.id.toolbar_search_icon).setOnClickListener(this);
        mToolbarSearchBox.findViewById(R.id.toolbar_loc_icon).setOnClickListener(this);
        mToolbarSearchBox.findViewById(R.id.toolbar_sub_search_arrow_menu).setOnClickListener(this);

        // Cancel uses the separate handler that hides the keyboard and goes back.
        mToolbarSearchBox.findViewById(R.id.nav_cancel).setOnClickListener(onModelClickListener);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Voice search is not offered for menu search
        if (AppUtil.isVoiceRecognitionEnabled(getApplicationContext()) && searchType != SearchType.MENU_SEARCH) {
            View voiceSearch = mToolbarSearchBox.findViewById(R.id.search_voice);
            // The click goes through LogClickListener.get(this); onClick's search_voice case
            // starts recognition.
            voiceSearch.setOnClickListener(LogClickListener.get(this));
            voiceSearch.setVisibility(View.VISIBLE);
        } else {
            mToolbarSearchBox.findViewById(R.id.search_voice).setVisibility(View.GONE);
            // Without the voice button, the search bar gets a 12 dp end margin instead.
            toolbarLayoutParams.setMarginEnd(ViewUtil.convertDp(12, this));
        }

        mToolbarSearchBox.setLayoutParams(toolbarLayoutParams);
        mToolbar.addView(mToolbarSearchBox);
    }

    /**
     * Only afterTextChanged acts. What-field edits load menu items in MENU_SEARCH, history or
     * nearby places when the field is empty, and otherwise business suggestions for the text and
     * the current where-field. Where-field edits fetch matching locations. Programmatic setText
     * calls fire it too.
     */
    private void addCommonTextWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText == mSearchTextField) {
                    handleClearButtonVisibility(mSearchTextField);

                    if (searchType == SearchType.MENU_SEARCH) {
                        mSearchViewModel.runTaskGetMenuItems(s.toString());
                    } else if (TextUtils.isEmpty(editText.getText().toString())) {
                        mSearchViewModel.runTaskGetHistoryOrNearByPlaces();
                    } else {
                        mSearchViewModel.runTaskGetAutoSuggestBusinesses(s.toString(), mSearchLocationField.getText().toString());
                    }
                } else if (editText == mSearchLocationField) {
                    handleClearButtonVisibility(mSearchLocationField);
                    mSearchViewModel.runTaskFetchLocations(s.toString());
                }
            }
        });
    }

    /**
     * Shows a field's clear icon exactly when that field has text and hides it otherwise.
     */
    private void handleClearButtonVisibility(EditText editText) {
        if (editText == mSearchTextField) {
            mClearText.setVisibility((!TextUtils.isEmpty(mSearchTextField.getText().toString())) ? View.VISIBLE : View.GONE);
        } else if (editText == mSearchLocationField) {
            mClearLoc.setVisibility((!TextUtils.isEmpty(mSearchLocationField.getText().toString())) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * On gaining focus, this cancels any running task and empties the list before starting the
     * lookup for the focused field, so rows from the other field do not linger. Losing focus does
     * nothing.
     */
    private void addCommonFocusChangedListener(View editText) {
        editText.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                mSearchViewModel.cancelRunningTask();
                clearRVAdapter();

                if (view == mSearchTextField) {
                    handleClearButtonVisibility(mSearchTextField);

                    // Focusing the what-field leaves LOCATION_SEARCH for SEARCH;
                    // BPP_LOCATION_SEARCH is kept.
                    if (searchType == SearchType.LOCATION_SEARCH) {
                        searchType = SearchType.SEARCH;
                    }

                    if (searchType == SearchType.MENU_SEARCH) {
                        mSearchViewModel.runTaskGetMenuItems(mSearchTextField.getText().toString());
                    } else if (TextUtils.isEmpty(mSearchTextField.getText().toString())) {
                        mSearchViewModel.runTaskGetHistoryOrNearByPlaces();
                    } else {
                        mSearchViewModel.runTaskGetAutoSuggestBusinesses(mSearchTextField.getText().toString(), mSearchLocationField.getText().toString());
                    }
                } else if (view == mSearchLocationField) {
                    handleClearButtonVisibility(mSearchLocationField);
                    mSearchViewModel.runTaskFetchLocations(mSearchLocationField.getText().toString());
                }
            }
        });
    }

    private void addCommonDoneKeyListener(EditText editText) {
        // Every editor action, whatever its id, returns true and so is consumed even when
        // validation fails; the keyboard's default action never runs.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (validateSearch()) {
                if (editText == mSearchTextField) {
                    // Gas terms are not saved to history; any other term is stored with the
                    // current app location, null and false as the other arguments.
                    if (!isGasPricesTerm(editText.getText().toString())) {
                        SearchHistoryStorageUtil.getInstance().addBusinessHistory(
                                editText.getText().toString(),
                                null,
                                Data.appSession().getLocation(),
                                false);
                    }
                    // The last term is stored in the SRP session before the results screen starts.
                    Data.srpSession().setLastSearchTerm(mSearchTextField.getText().toString());

                    logEditorActionADMSClick();

                    startBusinessSRPActivity(mSearchTextField.getText().toString());
                } else if (editText == mSearchLocationField) {
                    // Done from the where-field sends the typed place to reverse geolocation
                    // instead of starting a search.
                    mSearchViewModel.runTaskReverseGeoLocation(mSearchLocationField.getText().toString());
                }
            }

            return true;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed here because the app session one may still be registered,
        // from onCreate or onActivityResult, if no location event arrived.
        Data.appSession().removeListener(this);
        Data.searchSession().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_clear_txt:
                // Clearing the text fires the watcher, which loads history or nearby places, or
                // menu items in MENU_SEARCH.
                mSearchTextField.setText("");
                AppUtil.showVirtualKeyboard(this, mSearchTextField);
                mSearchTextField.requestFocus();
                break;
            case R.id.toolbar_clear_loc:
                mSearchLocationField.setText("");
                AppUtil.showVirtualKeyboard(this, mSearchLocationField);
                mSearchLocationField.requestFocus();
                break;
            case R.id.search_voice: // For processing voice input
                // VOICE_SEARCH makes startBusinessSRPActivity send the term as voice terms; the
                // mode stays set even if recognition is cancelled.
                searchType = SearchType.VOICE_SEARCH;
                AppUtil.hideVirtualKeyboard(SearchActivity.this, v);
                performGoogleVoiceSearch();
                SearchLogging.loggingMicrophoneButtonClick(getApplicationContext());
                break;
            case R.id.toolbar_sub_search_arrow_menu: // Close menu list suggestions
                // Leaves menu mode: hides the arrow, restores the business hint and normal
                // padding, and empties the field. With searchType already SEARCH, both that
                // setText through the watcher and the explicit call below request history or
                // nearby places.
                searchType = SearchType.SEARCH;
                mToolbarSearchBox.findViewById(R.id.toolbar_sub_search_arrow_menu).setVisibility(View.GONE);
                mSearchTextField.setHint(R.string.search_what_hint_biz);
                mSearchTextField.setPadding(
                        (int) getResources().getDimension(R.dimen.search_box_left_padding),
                        0,
                        (int) getResources().getDimension(R.dimen.search_box_right_padding),
                        0);
                mSearchTextField.setText("");
                mSearchViewModel.runTaskGetHistoryOrNearByPlaces();
                logMenuArrowClick();
                break;
            default:
                break;
        }
    }

    // Starting intent for processing voice input
    private void performGoogleVoiceSearch() {
        try {
            // Request code 1234 is matched in onActivityResult. Without a recognizer activity,
            // ActivityNotFoundException is caught and a toast asks the user to type.
            startActivityForResult(AppUtil.getVoiceRecognizerIntent(), 1234);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SearchActivity.this, R.string.oops_that_function_isnt_available_try_typing_instead, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9003: location settings request, 1234: voice recognizer request
        if (requestCode == 9003) {
            // On RESULT_OK the activity resubscribes to the app session and shows a loading
            // dialog, which onSessionChanged hides on a LOCATION event; updates reach
            // onGoogleLocationUpdate through the listener set in onCreate.
            if (resultCode == RESULT_OK) {
                Data.appSession().addListener(this);
                showLoadingDialog();
                getGoogleHelper().startLocationUpdates();
            }

            // Set on every result for this code: true only for RESULT_CANCELED, false for
            // RESULT_OK or any other code.
            getGoogleHelper().isLocationPermissionOrSettingDenied = resultCode == RESULT_CANCELED;
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            // Only the first candidate is used; a null or empty list leaves the screen unchanged.
            final ArrayList<String> voiceTextValues = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            int voiceTextListSize = (voiceTextValues != null) ? voiceTextValues.size() : 0;

            if (voiceTextListSize > 0) {
                String voiceText = voiceTextValues.get(0);
                setSearchEditTextValue(voiceText);
                Data.srpSession().setLastSearchTerm(voiceText);
                // searchType is VOICE_SEARCH after the voice button, so the term is passed as
                // voice terms.
                startBusinessSRPActivity(mSearchTextField.getText().toString());
            }
        } else {
            // Other request codes, and a voice request that did not return RESULT_OK, go to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAndroidPermissionGranted() {
        // The task's result arrives through the current-location observer in setupObservables.
        mSearchViewModel.runTaskGetCurrentLocation(this, getGoogleHelper());
    }

    @Override
    public void onAndroidPermissionDenied() {
        Toast.makeText(this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
        // Clears the where-field only when it shows the current-location label, so a typed place
        // is kept, then refocuses it for typing.
        if (mSearchLocationField.getText().toString().equals(getString(R.string.current_location))) {
            mSearchLocationField.setText("");
        }
        AppUtil.showVirtualKeyboard(this, mSearchLocationField);
        mSearchLocationField.requestFocus();
    }

    private void showErrorAlert(String title, String message) {
        showMessageDialog(title, message);
    }

    /**
     * Exact match, after lowercasing and trimming, against a fixed list; e.g. "  Cheap Gas "
     * becomes "cheap gas" and matches, while "gas near me" does not. A null term throws
     * NullPointerException.
     */
    public static boolean isGasPricesTerm(String searchTerm) {
        String[] terms = new String[] {"gas station", "gas stations", "gas", "diesel", "cheap gas", "cheapest gas", "fuel",
                "gas price", "gas prices", "cheap gas price", "cheap gas prices", "cheapest gas price", "cheapest gas prices"};
        searchTerm = searchTerm.toLowerCase().trim();

        for (String gasTerm : terms) {
            if (searchTerm.equals(gasTerm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends a page impression with a fixed page name and event key; called for every scroll change
     * while dragging.
     */
    private void logADMSPageScrollEvent() {
        Bundle config = new Bundle();
        config.putString("pageName", "search_interface");
        config.putString("events", "event74");

        Log.admsImpression(this, config);
    }

    /**
     * Sends the keyboard-search click with empty term properties; the typed term is not part of
     * this bundle.
     */
    private void logEditorActionADMSClick() {
        Bundle bundle = new Bundle();
        bundle.putString("prop1", "");
        bundle.putString("eVar1", "");
        bundle.putString("prop6", "101");
        bundle.putString("eVar6", "101");
        bundle.putString("prop8", "search_interface");
        bundle.putString("eVar8", "search_interface");
        bundle.putString("prop57", "entered_term");

        Log.admsClick(this, bundle);
    }

    /**
     * Reports that a business is opening to three logging calls plus Localytics. A business not in
     * the user's book gets the typed term, a distance flag, the row position and an extra
     * impression. A book business gets a different link code and a moi value instead.
     */
    private void logBPPOnClick(Business business) {
        // Any positive distance counts as known; zero or negative gives business_no_distance.
        String proximity = business.distance > 0.0 ? "business_distance" : "business_no_distance";

        boolean isBusinessOnMyBookList = business.inMyBook;

        Bundle bundle = new Bundle();
        bundle.putString("events", LogUtil.getClickEvents(business));
        bundle.putString("prop8", "search_interface");
        bundle.putString("eVar8", "search_interface");

        if (!isBusinessOnMyBookList) {
            bundle.putString("prop1", mSearchTextField.getText().toString());
            bundle.putString("eVar1", mSearchTextField.getText().toString());
            bundle.putString("prop6", "448");
            bundle.putString("eVar6", "448");
            bundle.putString("prop57", "autosuggested_term");
            bundle.putString("prop58", proximity);
            // position is the field set in startSRPOrBPPActivity, i.e. the row tapped before the
            // detail fetch.
            bundle.putString("prop59", String.valueOf(position));
        } else {
            bundle.putString("prop6", "599");
            bundle.putString("eVar6", "599");
        }

        Log.admsClick(this, bundle);

        Bundle clickBundle = new Bundle();
        if (!isBusinessOnMyBookList) {
            clickBundle.putString("linkType", "448");
        } else {
            clickBundle.putString("linkType", "599");
            clickBundle.putString("moi", "105");
        }

        clickBundle.putParcelable("business", business);

        Log.ypcstClick(this, clickBundle);

        if (!isBusinessOnMyBookList) {
            Bundle impressionBundle = new Bundle();
            impressionBundle.putParcelable("business", business);
            impressionBundle.putString("moi", "105");

            Log.ypcstImpression(this, impressionBundle);
        }

        LocalyticsLogging.getInstance().eventPerformSearchGoToBpp(business, mSearchTextField.getText().toString());
    }

    private void logMenuArrowClick() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "2514");
        bundle.putString("eVar6", "2514");
        bundle.putString("prop8", "search_interface");
        bundle.putString("eVar8", "search_interface");

        Log.admsClick(this, bundle);

        Bundle ypcstBundle = new Bundle();
        ypcstBundle.putString("linkType", "2514");

        Log.ypcstClick(this, ypcstBundle);
    }

    /************************ Session Listeners *****************************/
    @Override
    public void onSessionChanged(Session session, String eventCategory) {
        // Only AppSession events are handled. Either location outcome ends the subscription, and a
        // LOCATION event also hides the loading dialog shown in onActivityResult.
        if (session instanceof AppSession) {
            if (AppSession.LOCATION.equals(eventCategory)) {
                session.removeListener(this); // removing observer of session

                hideLoadingDialog();
            } else if (AppSession.LOCATION_INVALID.equals(eventCategory)) {
                session.removeListener(this);
            }
        }
    }
    /************************ Session Listeners *****************************/

    /************************ Google Listeners *****************************/
    @Override
    public void onGoogleLocationUpdate(android.location.Location location) {
        // The raw platform location is handed to the view model to parse.
        mSearchViewModel.parseGoogleLocation(this, location);
    }
    /************************ Google Listeners *****************************/

    private void startSRPOrBPPActivity(Object item, int position) {
        // A Business needs both an impression and its ypId to fetch details. Items with an id
        // fetch the detail, which opens a BPP screen through the business observer. Items without
        // one start a results search with their name, suggestion or term, but only if
        // validateSearch passes. Other item types do nothing.
        this.position = position;

        if (item instanceof Business) {
            Business business = (Business) item;

            if (business.impression != null && business.impression.ypId != null) {
                mSearchViewModel.runTaskGetBusinessDetail(business.impression.ypId, position);
            } else if (validateSearch()) {
                startBusinessSRPActivity(business.name);
            }
        } else if (item instanceof AutoSuggestBusiness) {
            AutoSuggestBusiness autoSuggestBusiness = (AutoSuggestBusiness) item;

            if (autoSuggestBusiness.ypid != null) {
                mSearchViewModel.runTaskGetBusinessDetail(autoSuggestBusiness.ypid, position);
            } else if (validateSearch()) {
                startBusinessSRPActivity(autoSuggestBusiness.suggestion);
            }
        } else if (item instanceof SearchHistory) {
            SearchHistory searchHistory = (SearchHistory) item;

            if (searchHistory.ypID != null) {
                mSearchViewModel.runTaskGetBusinessDetail(searchHistory.ypID, position);
            } else if (validateSearch()) {
                startBusinessSRPActivity(searchHistory.searchTerm);
            }
        }
    }

    private void startBusinessSRPActivity(String searchText) {
        // Returns silently when the where-field is empty. Gas terms outside menu mode open the gas
        // results screen and keep this activity. All other searches enable back and finish this
        // activity, e.g. "fuel" in SEARCH goes to the gas screen, while "fuel" in MENU_SEARCH
        // becomes a menu search.
        if (TextUtils.isEmpty(mSearchLocationField.getText().toString())) {
            return;
        }

        SRPIntent srpIntent = new SRPIntent(SearchActivity.this);

        if (this.searchType != SearchType.MENU_SEARCH && isGasPricesTerm(searchText)) {
            srpIntent.setSrpTypeGas();
            startActivity(srpIntent);
        } else {
            srpIntent.setBackEnabled(true);
            if (this.searchType == SearchType.MENU_SEARCH) {
                srpIntent.setMenuSearch(searchText);
            } else {
                if (this.searchType == SearchType.VOICE_SEARCH) {
                    srpIntent.setSearchVoiceTerms(searchText);
                } else {
                    srpIntent.setSearchTerm(searchText);
                }

                // The caller may pass a logging prop in the intent; otherwise the default
                // name_search_term is used.
                String loggingProp7 = getIntent().getStringExtra("loggingProp7");
                if (loggingProp7 == null) {
                    loggingProp7 = "name_search_term";
                }
                srpIntent.setLoggingProp7(loggingProp7);
                srpIntent.setLoggingSearchTypeId("0");
            }

            // setFlags replaces any earlier flags, and addFlags then adds CLEAR_TOP, so an
            // existing results activity in the task is brought forward instead of stacked.
            srpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            srpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(srpIntent);
            finish();
        }
    }

    private void setAppLocation(AutoSuggestLocation autoSuggestLocation) {
        // Builds a Location from a suggestion and hands it to setResultAndFinish. If the
        // where-field reads the current-location label, the existing app location is reused
        // instead.
        Location location = new Location();

        if (mSearchLocationField.getText().toString().equalsIgnoreCase(getString(R.string.current_location))) {
            location = Data.appSession().getLocation();
        } else if (autoSuggestLocation != null) {
            try {
                String centroid = autoSuggestLocation.centroid;
                String fullName = autoSuggestLocation.address;
                // centroid must read "lat,lng" and the address is split on commas without
                // trimming. E.g. centroid "34.05,-118.24" with address "Los Angeles, CA" gives
                // latitude 34.05, longitude -118.24, city "Los Angeles" and state " CA" with its
                // leading space.
                String[] split = centroid.split(",");
                String[] fullNameSplit = fullName.split(",");

                location.latitude = Double.parseDouble(split[0]);
                location.longitude = Double.parseDouble(split[1]);
                // An address without a comma gives a null city and the whole address as state.
                location.city = fullNameSplit.length > 1 ? fullNameSplit[fullNameSplit.length - 2] : null;
                location.state = fullNameSplit[fullNameSplit.length - 1];
                location.accurate = false;
                location.fullName = fullName;
                location.source = 1;

            } catch (Exception ex) {
                // Any parse error (null centroid or address, missing comma, bad number) is
                // printed, and the method returns without setting a result.
                ex.printStackTrace();
                return;
            }
        } else if (TextUtils.isEmpty(mSearchLocationField.getText().toString())) {
            mSearchViewModel.runTaskGetCurrentLocation(this, getGoogleHelper());
            return;
        }

        setResultAndFinish(location);
    }

    /**
     * Stores a changed location in the app session and returns it, plus any business from the
     * launching intent, as RESULT_OK. It then finishes in LOCATION_SEARCH or, when a what-term is
     * present, starts a results search; in other modes with an empty what-field the activity stays
     * open.
     */
    private void setResultAndFinish(Location location) {
        // The session write is skipped when Location.equals reports the location unchanged; a null
        // location is not stored but still goes into the result.
        if (location != null && !location.equals(Data.appSession().getLocation())) {
            Data.appSession().setLocation(location);
        }

        AppUtil.hideVirtualKeyboard(SearchActivity.this, mSearchTextField);
        AppUtil.hideVirtualKeyboard(SearchActivity.this, mSearchLocationField);

        Intent result = new Intent();
        result.putExtra("location", (Parcelable) location);

        // The business the caller passed in is sent back with the location so the caller receives
        // both together.
        Business business = getIntent().getParcelableExtra("business");
        if (business != null) {
            result.putExtra("business", business);
        }

        setResult(RESULT_OK, result);

        if (searchType == SearchType.LOCATION_SEARCH) {
            finish();
        } else if (!TextUtils.isEmpty(mSearchTextField.getText().toString())) {
            startBusinessSRPActivity(mSearchTextField.getText().toString());
        }
    }
}
