/*
 * Runs the coupon search screen, where one toolbar text field is animated between a "what" field
 * (coupon term) and a "where" field (location), with a list below showing coupon history, location
 * suggestions or ambiguous geocode matches. Both texts live in mWhatText and mWhereText because
 * only one is on screen at a time. Submits go through performCouponSearch: a picked suggestion or
 * the home page location is turned into a Location by geoCodeLocation, while typed where text is
 * geocoded by task 1, whose result task 2 turns into a launch, an error or an ambiguous list.
 * "Current Location" uses task 3, fed by Google location updates and permission callbacks. Each
 * path that finds a location stores it in the app session, opens the coupon results screen and
 * finishes.
 */
package com.pelnonix.android.ypmobile.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.libhelper.google.AndroidPermissionManager;
import com.pelnonix.android.libhelper.google.IAndroidPermissionListener;
import com.pelnonix.android.libhelper.google.IGoogleLocationListener;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.adapters.AutoSuggestLocationAdapter;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.CouponSRPIntent;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.task.GoogleGeoTask;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.android.ypmobile.util.SearchBoxAnimationHelper;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponSearchActivity extends YPContainerActivity implements TextWatcher,
        AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener, IGoogleLocationListener,
        SearchBoxAnimationHelper.SearchBoxAnimationListener, IAndroidPermissionListener {

    /**
     * What text, kept while the field shows the where text; starts empty so the length checks in
     * onEditorAction and geoCodeLocation never meet null.
     */
    private String mWhatText = "";
    /**
     * Where text, kept while the field shows the what text; also the address sent to the geocoder
     * by task 1.
     */
    private String mWhereText = "";
    /**
     * Location resolved for the search; runTaskCurrentLocation and parseGoogleLocation fill it
     * only while it is null, so the first value found wins.
     */
    private Location m_location;
    /**
     * Matches from the last geocode of typed where text; null after a failed geocode, which task 2
     * reports as unresolved.
     */
    private Location[] m_locations;
    /**
     * Set by typing in the where field; with m_isAutoSuggest false it sends performCouponSearch to
     * the background geocode.
     */
    private boolean m_locationUserTyped;
    /**
     * Set when the where text was prefilled from the session location; geoCodeLocation then reuses
     * that location. Typing or picking any list item clears it.
     */
    private boolean m_isLocationFromHomePage;
    /**
     * Set when a location was picked from the where or ambiguous list; typing in the where field
     * clears it so the typed text is geocoded instead.
     */
    private boolean m_isAutoSuggest;
    /**
     * Suggestion picked last; null when "Current Location" or a plain string item was picked.
     */
    private AutoSuggestLocation m_locationObject;
    private ListView m_autosuggestList;
    /**
     * Parallel to m_ambiguousLocations: holds the display names of the same matches at the same
     * positions.
     */
    private ArrayAdapter<String> m_ambiguousAdapter;
    private ArrayList<Location> m_ambiguousLocations;
    /**
     * Kept as Filterable for getFilter and cast to ListAdapter when put on the list.
     */
    private Filterable m_whereAdapter;
    private ListAdapter m_whatAdapter;
    /**
     * From the "loc" extra; picks the field shown first and, after a where pick, whether to search
     * at once or switch to the what field.
     */
    private boolean m_isLocSearch;
    /**
     * Set when the picked where item is "Current Location" or not an AutoSuggestLocation; task 2
     * then launches with m_location instead of geocode matches.
     */
    private boolean m_isCurrentLocation;
    /**
     * Set for the length of a field animation; clicks and text changes are ignored meanwhile.
     */
    private boolean m_isAnimatingTextBox;
    private boolean m_isWhereFieldActive;
    /**
     * Ensures the first field animation runs only once, on the first window focus.
     */
    private boolean m_isInitialFieldSet;
    // region Toolbar Views
    private View toolbarSearchBox;
    private Toolbar mToolbar;
    private EditText mSearchTextField;
    private ImageView mClearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_search);

        m_whatAdapter = new CouponListAdapter(this);
        m_whereAdapter = new AutoSuggestLocationAdapter(this);

        m_autosuggestList = findViewById(R.id.coupon_autosuggest_list);
        m_autosuggestList.setOnItemClickListener(this);

        m_ambiguousAdapter = new ArrayAdapter<String>(this, R.layout.listitem_location);
        m_ambiguousLocations = new ArrayList<Location>();

        m_isLocSearch = getIntent().getBooleanExtra("loc", false);

        // Registers this activity so location fixes reach onGoogleLocationUpdate.
        getGoogleHelper().setGoogleLocationListener(this);
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setUpToolbarUI();
    }


    /**
     * Replaces any views already in the toolbar with a freshly inflated search box. The search and
     * location icons switch fields, the clear icon empties the field, and the arrow opens the
     * general search; the voice button is hidden.
     */
    private void setupToolbar() {
        if (mToolbar != null && mToolbar.getChildCount() > 0) {
            mToolbar.removeAllViews();
        }
        mToolbar = getActionBarToolbar();
        mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.SEARCH_INTERFACE);
        enableToolbarBackButton();

        // This disables displaying title in the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* Creates Layout Params for Toolbar View */
        Toolbar.LayoutParams tb = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tb.setMarginEnd((int) getResources().getDimension(R.dimen.search_box_left_right_margin));
        LayoutInflater inflator = getLayoutInflater();
        toolbarSearchBox = inflator.inflate(R.layout.toolbar_searchbox, null);
        mSearchTextField = toolbarSearchBox.findViewById(R.id.toolbar_search_field);
        toolbarSearchBox.findViewById(R.id.toolbar_search_icon).setOnClickListener(this);
        toolbarSearchBox.findViewById(R.id.toolbar_loc_icon).setOnClickListener(this);
        toolbarSearchBox.findViewById(R.id.search_voice).setVisibility(View.GONE);
        toolbarSearchBox.findViewById(R.id.toolbar_sub_search_arrow_coupon).setVisibility(View.VISIBLE);
        toolbarSearchBox.findViewById(R.id.toolbar_sub_search_arrow_coupon).setOnClickListener(this);
        enableToolbarNavBackButton(true, toolbarSearchBox);
        // Left padding leaves room for the arrow shown at the start of the box.
        mSearchTextField.setPadding((int) getResources().getDimension(R.dimen.sb_left_padding_coupon_arrow), 0, (int) getResources().getDimension(R.dimen.search_box_right_padding), 0);
        mClearText = toolbarSearchBox.findViewById(R.id.toolbar_clear_txt);
        mClearText.setOnClickListener(this);
        mClearText.setVisibility(View.GONE);
        toolbarSearchBox.setLayoutParams(tb);
        mToolbar.addView(toolbarSearchBox);
    }


    /**
     * Runs on every resume: hooks the field's listeners, prefills from the session location and
     * the last coupon term, then focuses the field and shows the keyboard.
     */
    private void setUpToolbarUI() {
        mSearchTextField.setSelectAllOnFocus(true);

        mSearchTextField.addTextChangedListener(this);
        mSearchTextField.setOnEditorActionListener(this);

        // Autopopulate the where field with the session's location
        if (Data.appSession().getLocation() != null) {
            String location = Data.appSession().getLocation().fullName;
            String what = Data.srpSession().getCouponLastSearchTerm();
            if (location != null) {
                setSearchTerms(what, location);
                // Marks the where text as coming from the session, so a later search reuses that
                // location without geocoding.
                m_isLocationFromHomePage = true;
            }
        }
        mSearchTextField.requestFocus();
        showKeyBoard();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first window focus, animates toward the field chosen by the "loc" extra.
        if (hasFocus && !m_isInitialFieldSet) {
            m_isInitialFieldSet = true;
            callAnimatorHelper(m_isLocSearch);
        }
    }

    /**
     * Stores both texts, then shows in the field only the one for the active field. Example: what
     * "pizza", where "Austin, TX" with the what field active stores both and shows "pizza"; with
     * the where field active it shows "Austin, TX". A null for the active field leaves the field
     * text as it was.
     */
    private void setSearchTerms(String what, String where) {
        if (what != null) {
            mWhatText = what;
            if (m_isWhereFieldActive) {
                what = null;
            }
        } else {
            what = null;
        }
        if (where != null) {
            mWhereText = where;
            if (!m_isWhereFieldActive) {
                where = what;
            }
        } else {
            where = what;
        }

        if (where != null) {
            mSearchTextField.setText(where);
        }
        // The clear icon follows the shown text: hidden when it is null or empty.
        mClearText.setVisibility(!TextUtils.isEmpty(where) ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignored while a field animation runs, so a second tap cannot start an overlapping animation.
     */
    @Override
    public void onClick(View v) {
        if (m_isAnimatingTextBox)
            return;
        switch (v.getId()) {
            case R.id.toolbar_search_icon:
                callAnimatorHelper(false);
                break;
            case R.id.toolbar_loc_icon:
                callAnimatorHelper(true);
                break;
            case R.id.toolbar_clear_txt:
                mSearchTextField.setText("");
                mSearchTextField.requestFocus();
                mClearText.setVisibility(View.GONE);
                break;
            case R.id.toolbar_sub_search_arrow_coupon:
                SearchIntent intent = new SearchIntent(this);
                intent.setSearchTerm("");
                // The general search starts with an empty term, and this screen is finished so
                // back does not return to it.
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Flags are set before the animation starts; the helper gets both stored texts so it can show
     * the one for the target field.
     */
    private void callAnimatorHelper(boolean isWhere) {
        m_isAnimatingTextBox = true;
        m_isWhereFieldActive = isWhere;
        new SearchBoxAnimationHelper().animateSearchBox(this, this, toolbarSearchBox, isWhere, mWhereText, mWhatText, 2);
    }

    /**
     * Called when the animation ends: swaps the list to the new field's adapter, then re-enables
     * input. Selecting all lets the next keystroke replace the shown text.
     */
    public void onAnimationFinished() {
        updateAutoSuggestAdapter();
        m_isAnimatingTextBox = false;
        mSearchTextField.selectAll();
    }

    public void updateAutoSuggestAdapter() {
        Filter filter = null;

        CharSequence charSequence = null;

        // The what list needs no filtering. The where list is refiltered with the current text
        // because the field content changed during the animation. A shown ambiguous match list is
        // kept.
        if (!m_isWhereFieldActive) {
            if (m_whatAdapter != null) {
                m_autosuggestList.setAdapter(m_whatAdapter);
            }
        } else if (m_autosuggestList.getAdapter() != m_ambiguousAdapter) {
            m_autosuggestList.setAdapter((ListAdapter) m_whereAdapter);
            if (m_whatAdapter != null) {
                filter = m_whereAdapter.getFilter();
            }
            charSequence = mSearchTextField.getText();
        }

        // Only the where branch sets both values, so the what list is never filtered here.
        if (filter != null && charSequence != null) {
            filter.filter(charSequence);
        }
    }

    /**
     * Mirrors the field text into mWhatText or mWhereText for the active field. In the where field
     * it also puts the suggestions back on the list, replacing any ambiguous list, and filters
     * them with the new text. setText calls in this class also land here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (m_isAnimatingTextBox)
            return;
        String newText = mSearchTextField.getText().toString();
        Filter filter = null;
        mClearText.setVisibility(TextUtils.isEmpty(newText) ? View.GONE : View.VISIBLE);
        if (m_isWhereFieldActive) {
            // Typing in the where field drops the home page location and any picked location, so
            // the typed text is geocoded.
            m_locationUserTyped = true;
            m_isLocationFromHomePage = false;
            m_isAutoSuggest = false;
            filter = m_whereAdapter.getFilter();
            m_autosuggestList.setAdapter((ListAdapter) m_whereAdapter);
        }
        if (m_isWhereFieldActive)
            mWhereText = newText;
        else
            mWhatText = newText;

        if (filter != null) {
            filter.filter(s);
        }
    }

    /**
     * Enter in the what field needs where text; Enter in the where field needs what text, and a
     * missing one shows an alert and consumes the action. A search starts only for a key event
     * with the Enter key code and non-empty text in the current field; a null event starts none.
     * Example: what "pizza", where empty, what field active gives the location alert and true.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Submit search if where is filled out
        if (!m_isWhereFieldActive) {
            if (mWhereText.length() == 0) {
                showErrorAlert("Want to change your location?", "Please enter one and we'll find you.");
                return true;
            }
            if (mWhatText.length() != 0 && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                ((CouponListAdapter) m_whatAdapter).addCouponHistoryItem(mWhatText);
                Data.srpSession().setCouponLastSearchTerm(mWhatText);
                performCouponSearch(mWhereText);
            }
        } else {
            if (mWhatText.length() == 0) {
                showErrorAlert("We need a what!", "Give us something to look for.");
                return true;
            }
            if (mWhereText.length() != 0 && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                performCouponSearch(mWhereText);
            }
        }
        return false;
    }

    private void showErrorAlert(String errorMessage) {
        showMessageDialog(errorMessage);
    }

    private void showErrorAlert(String title, String message) {
        showMessageDialog(title, message);
    }

    /**
     * Shows the unresolved location alert, then animates to the where field so the user can pick
     * from the list that follows.
     */
    private void showAmbiguousLocationAlert(String location) {
        showErrorAlert(getString(R.string.unresolved_location_error_title), getString(R.string.unresolved_location_error_message));
        callAnimatorHelper(true);
    }

    // region runTask & execUI
    @Override
    public void runTask(int taskCode, Object... params) {
        try {
            switch (taskCode) {
                case 1:
                    runTaskGeoLocation();
                    break;

                case 2:
                    runTaskUpdateUI();
                    break;

                case 3:
                    runTaskCurrentLocation();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses m_location if set, else the last known device location. With neither it asks for a
     * settings check, unless that was refused before, and returns; a later fix comes back through
     * parseGoogleLocation, which runs this task again.
     */
    private void runTaskCurrentLocation() {

        if (m_location == null) {
            android.location.Location androidLocation = getGoogleHelper().getLastLocation();
            if (androidLocation == null) {
                if (!getGoogleHelper().isLocationPermissionOrSettingDenied)
                    getGoogleHelper().checkLocationSettings(this);
                return;
            }
            m_location = GoogleUtil.parseGoogleLocation(this, androidLocation);
        }
        hideLoadingDialog();
        Data.appSession().setLocation(m_location);
        // Launched-from value 1 is passed as on the other launch paths in this class.
        CouponSRPIntent cIntent = new CouponSRPIntent(this);
        if (!TextUtils.isEmpty(mWhatText))
            cIntent.setSearchTerm(mWhatText);
        cIntent.setLaunchedFrom(1);
        startActivity(cIntent);
        finish();

    }

    /**
     * Decides the outcome of a geocode: a current-location pick launches directly, no matches
     * shows an error, one match is saved to the session and history and launched, and several
     * matches become the ambiguous list.
     */
    private void runTaskUpdateUI() {

        if (m_isCurrentLocation && m_location != null) {

            Data.appSession().setLocation(m_location);
            CouponSRPIntent cIntent = new CouponSRPIntent(this);
            cIntent.setSearchTerm(mWhatText);
            cIntent.setLaunchedFrom(1);
            startActivity(cIntent);
            finish();

            return;
        }

        if (m_locations == null || m_locations.length == 0) {
            showErrorAlert(getString(R.string.location_could_not_be_resolved));
            return;
        }

        if (m_locations.length == 1) {
            Data.appSession().setLocation(m_locations[0]);
            JSONObject obj = constructLocationJSONObject(m_locations[0]);
            ((AutoSuggestLocationAdapter) m_whereAdapter).addLocationHistoryItem(obj.toString());
            //Single match, no ambiguity at all OR (only one what location suggestion)
            if (m_locations[0] != null) {
                // put the location obj in AppSession
                Data.appSession().setLocation(m_locations[0]);
                CouponSRPIntent cIntent = new CouponSRPIntent(this);
                cIntent.setSearchTerm(mWhatText);
                cIntent.setLaunchedFrom(1);
                startActivity(cIntent);
            }
            finish();
        } else if (m_locations.length > 1) {

            // disambig
            showAmbiguousLocationAlert(mWhereText);
            // The list is replaced by the ambiguous matches.
            // The two collections are filled in the same order, so a clicked position indexes
            // m_ambiguousLocations directly.
            m_ambiguousLocations.clear();
            m_ambiguousAdapter.clear();

            for (Location l : m_locations) {
                m_ambiguousLocations.add(l);
                m_ambiguousAdapter.add(l.fullName);
            }
            // Replacing the adapter routes the next list click to the ambiguous branch of
            // onItemClick.
            m_autosuggestList.setAdapter(m_ambiguousAdapter);
        }

    }

    /**
     * Builds the history record kept by the location adapter. Example: latitude 34.05 and
     * longitude -118.25 give centroid "34.05,-118.25", the "lat,lng" shape geoCodeLocation splits.
     * A JSONException is printed and the object is returned as far as filled.
     */
    private JSONObject constructLocationJSONObject(Location location) {

        String locCentroid = location.latitude + "," + location.longitude;
        String fullName = location.fullName;
        JSONObject obj = new JSONObject();

        try {
            obj.put("suggestion", fullName);
            obj.put("centroid", locCentroid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    private void runTaskGeoLocation() {

        // The "Current Location" text, in any case, is handled by task 3 and is not geocoded; task
        // 2 is not run for it.
        if (mWhereText.equalsIgnoreCase(getString(R.string.current_location))) {
            return;
        }
        // The geocode runs synchronously inside this task through execute.
        GoogleGeoTask geoL = new GoogleGeoTask(this);
        geoL.setAddress(mWhereText);

        try {
            // store the location data
            m_locations = geoL.execute();
            // Results are handed to task 2; a failed execute hands it no results.
            execUI(2);
        } catch (Exception e) {
            e.printStackTrace();
            m_locations = null;
            execUI(2);
        }
    }
    // endregion

    // region Listeners
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        Adapter adapter = l.getAdapter();
        // What field
        if (adapter == m_whatAdapter) {
            // update text
            String text = (String) l.getItemAtPosition(position);
            // setText also runs afterTextChanged, which stores the text as the what text when the
            // what field is active.
            mSearchTextField.setText(text);
            mSearchTextField.setSelection(text.length());

            // user selected "what" field
            Data.srpSession().setCouponLastSearchTerm(text);
            // Whether this goes anywhere depends on the where flags; a where text never prefilled,
            // picked or typed starts nothing.
            performCouponSearch(text);

        } else if (adapter == m_whereAdapter) {
            // Where field
            Object where = l.getItemAtPosition(position);
            AutoSuggestLocation locationO = null;
            String text;

            // Cleared before setText below; in the where field afterTextChanged sets it again
            // during that call.
            m_locationUserTyped = false;

            if (where instanceof AutoSuggestLocation) {
                locationO = (AutoSuggestLocation) where;
                text = locationO.address;
            } else
                text = (String) where;

            if (text.equals(getString(R.string.current_location)) || locationO == null) {
                m_isCurrentLocation = true;
            } else {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("suggestion", locationO.address);
                    obj.put("centroid", locationO.centroid);
                    ((AutoSuggestLocationAdapter) m_whereAdapter).addLocationHistoryItem(obj.toString());
                } catch (Exception jse) {
                    jse.printStackTrace();
                }
                m_isCurrentLocation = false;
            }
            // Runs afterTextChanged, which in the where field clears m_isAutoSuggest and puts the
            // suggestions back on the list.
            mSearchTextField.setText(text);
            mSearchTextField.setSelection(text.length());
            // Set after setText because afterTextChanged, run by setText, clears it in the where
            // field.
            m_isAutoSuggest = true;

            m_locationObject = locationO;
            // The user has picked a location, so clear the home page's auto-loaded location

            m_isLocationFromHomePage = false;

            // "Current Location"
            if (getString(R.string.current_location).equalsIgnoreCase(text)) {
                // Ask for the location permission if it is not granted yet
                if (!AndroidPermissionManager.isLocationPermissionGranted(this)) {
                    // Requests the permission; the outcome arrives in onAndroidPermissionGranted
                    // or onAndroidPermissionDenied.
                    AndroidPermissionManager.isLocationPermissionEnabled(this);
                } else {
                    execBG(3);
                }
                return;
            }

            // With no what text yet, a where pick on a non-location search moves to the what field
            // rather than searching.
            if (!m_isLocSearch && TextUtils.isEmpty(mWhatText)) callAnimatorHelper(false);
            else
                performCouponSearch(mWhereText);

        } else if (adapter == m_ambiguousAdapter) {
            // The user has clicked something that is not "Current Location", so clear the
            // home page's auto-loaded location

            m_isLocationFromHomePage = false;


            // Position is valid here because both ambiguous collections were filled in the same
            // order.
            Location ambiguousLocation = m_ambiguousLocations.get(position);

            String fullName = ambiguousLocation.fullName;
            mSearchTextField.setText(fullName);
            mSearchTextField.setSelection(fullName.length());
            // Set after setText for the same reason as in the where branch. This branch stores the
            // pick and history but starts no search.
            m_isAutoSuggest = true;

            AutoSuggestLocationAdapter adapter1 = (AutoSuggestLocationAdapter) m_whereAdapter;
            JSONObject obj = constructLocationJSONObject(ambiguousLocation);
            // Rebuilding an AutoSuggestLocation from the JSON gives geoCodeLocation the centroid
            // and address it parses.
            m_locationObject = AutoSuggestLocation.parse(obj);
            adapter1.addLocationHistoryItem(obj.toString());
        }

    }
    // endregion

    //Executes when the location permission is granted
    @Override
    public void onAndroidPermissionGranted() {
        // Resets the session location's source to 0 after starting task 3.
        execBG(3);
        if (Data.appSession().getLocation() != null) {
            Data.appSession().getLocation().source = 0;
        }

    }

    @Override
    public void onAndroidPermissionDenied() {
        Toast.makeText(this, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
        showKeyBoard();

    }

    private void showKeyBoard() {
        // Posting defers the keyboard request until after the work already queued on the field's
        // thread.
        mSearchTextField.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.showVirtualKeyboard(CouponSearchActivity.this, mSearchTextField);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Evaluated as (term not null and a pick made) or prefilled from the session; either case
     * resolves locally. Example: a prefilled location with no pick still takes the first branch.
     * Typed where text with no pick goes to task 1; neither case starts nothing.
     */
    private void performCouponSearch(String term) {
        if (term != null && m_isAutoSuggest || m_isLocationFromHomePage) // If a selection has been made
        {
            geoCodeLocation(m_locationObject);
        } else if (m_locationUserTyped && !m_isAutoSuggest) {
            // user has made no selection from the dropdowns. It's safe to send the where field to geocode
            execBG(1);
        }
    }

    /**
     * Builds the search location from, in order, an empty-text alert, the session location, the
     * current location task, or the picked suggestion's centroid and address.
     */
    private void geoCodeLocation(AutoSuggestLocation locationObject) {
        Location local = new Location();
        if (mWhereText.length() == 0) {
            showErrorAlert("Want to change your location?", "Please enter one and we'll find you.");
            return;
        } else if (m_isLocationFromHomePage) {
            // use the home page's loaded location
            local = Data.appSession().getLocation();
        } else if (mWhereText.equalsIgnoreCase(getString(R.string.current_location))) {
            execBG(3);
            // m_location may still be null here; then nothing is launched below and task 3 handles
            // the launch.
            local = m_location;
        } else if (locationObject != null) {
            try {
                String mCentroid = locationObject.centroid;
                String fullName = locationObject.address;
                // The centroid is "lat,lng", for example "34.05,-118.25" gives 34.05 and -118.25.
                // City and state are the last two comma tokens of the address, so "Main St,
                // Springfield, IL" gives " Springfield" and " IL", untrimmed. An address without a
                // comma gives a null city and the whole address as state.
                String[] tokens = mCentroid.split(",");
                String[] address = fullName.split(",");
                local.latitude = Double.parseDouble(tokens[0]);
                local.longitude = Double.parseDouble(tokens[1]);
                local.city = address.length > 1 ? address[address.length - 2] : null;
                local.state = address[address.length - 1];
                // Marked not accurate and given source 3, as it comes from a suggestion centroid
                // rather than a device fix.
                local.accurate = false;
                local.fullName = fullName;
                local.source = 3;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        m_location = local;
        // Saves the location to the session before opening the results so that screen can read it.
        if (m_location != null) {
            Data.appSession().setLocation(m_location);
            CouponSRPIntent intent = new CouponSRPIntent(this);
            if (!TextUtils.isEmpty(mWhatText))
                intent.setSearchTerm(mWhatText);
            intent.setLaunchedFrom(1);
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of request code 9003: OK shows the loading dialog and starts location updates,
        // whose fixes arrive in onGoogleLocationUpdate. CANCELED sets the flag that keeps
        // runTaskCurrentLocation from asking for settings again; any other result clears it.
        if (requestCode == 9003) {
            if (resultCode == Activity.RESULT_OK) {
                showLoadingDialog();
                getGoogleHelper().startLocationUpdates();
            }
            getGoogleHelper().isLocationPermissionOrSettingDenied = resultCode == Activity.RESULT_CANCELED;
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGoogleLocationUpdate(android.location.Location location) {
        parseGoogleLocation(location);
    }

    /**
     * Only the first fix is used, while m_location is null; it runs task 3 to launch the search
     * and fills the session location only if none is set.
     */
    private void parseGoogleLocation(android.location.Location androidLocation) {
        if (m_location == null) {
            m_location = GoogleUtil.parseGoogleLocation(this, androidLocation);
            execBG(3);
            if (Data.appSession().getLocation() == null) {
                Data.appSession().setLocation(m_location);
            }
        }
    }

}
