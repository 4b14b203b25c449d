/*
 * Backs the search screen. Each runTask* call cancels the last tracked Future and submits a
 * SelfTask with a numeric id to the injected executor, and runTask routes that id to a private
 * request method. The request methods run blocking tasks for business, location and menu
 * suggestions, nearby businesses, geocoding and business details. They publish results through
 * three LiveData holders, mainly searchListData, a mixed list whose first element is often an
 * RVHeaderView. Location and menu history are kept in app settings as newline-separated text that
 * the history helpers read and rewrite whole. setExecutorService must be called before any
 * runTask* method, since submit is called on this field without a null check.
 */
package com.pelnonix.android.ypmobile.search;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelnonix.android.libhelper.google.GoogleHelper;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.data.AutoSuggestBusiness;
import com.pelnonix.android.ypmobile.data.AutoSuggestLocation;
import com.pelnonix.android.ypmobile.data.AutoSuggestMenu;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.SearchHistory;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.task.AutoSuggestBusinessTask;
import com.pelnonix.android.ypmobile.task.AutoSuggestLocationsTask;
import com.pelnonix.android.ypmobile.task.AutoSuggestMenuTask;
import com.pelnonix.android.ypmobile.task.BusinessDetailsTask;
import com.pelnonix.android.ypmobile.task.GoogleGeoTask;
import com.pelnonix.android.ypmobile.task.NearByBusinessesTask;
import com.pelnonix.android.ypmobile.util.GoogleUtil;
import com.pelnonix.android.ypmobile.util.SearchHistoryStorageUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewModel extends BaseViewModel {

    /**
     * Set from outside; every runTask* method submits to it.
     */
    private ExecutorService mExecutorService;

    public void setExecutorService( ExecutorService executorService ) {
        mExecutorService = executorService;
    }

    /**
     * Future of the most recently submitted task, held so the next submission or cancelRunningTask
     * can cancel it.
     */
    private Future< ? > mTask;
    /**
     * Mixed list of RVHeaderView, history and suggestion objects; all writes use postValue, which
     * may be called off the main thread.
     */
    private MutableLiveData<List<Object>> searchListData = new MutableLiveData<> ();
    private MutableLiveData<Location> currentLocationData = new MutableLiveData<> ();
    private MutableLiveData<Business> businessLiveData = new MutableLiveData<> ();

    public SearchViewModel( Application application ) {
        super( application );
    }

    public LiveData<List<Object>> getSearchListData() {
        return searchListData;
    }

    public LiveData<Location> getCurrentLocation() {
        return currentLocationData;
    }

    public LiveData<Business> getBusiness() {
        return businessLiveData;
    }

    /**
     * Requires a SearchActivity, since it is cast to reach its GoogleHelper. With no last location
     * and no earlier denial, it asks the helper to check location settings. It still parses the
     * possibly null location and posts only a non-null result, so nothing is posted when no fix is
     * available.
     */
    private void requestCurrentLocation( Activity activity ) {
        GoogleHelper googleHelper = ( (SearchActivity) activity ).getGoogleHelper ();
        android.location.Location location = googleHelper.getLastLocation ();
        if (location == null && !googleHelper.isLocationPermissionOrSettingDenied) {
            googleHelper.checkLocationSettings ( activity );
        }
        Location currentLocation = GoogleUtil.parseGoogleLocation ( activity, location );
        if (currentLocation != null) {
            currentLocationData.postValue ( currentLocation );
        }
    }

    /**
     * With stored search history, posts a header followed by every history entry. With an empty
     * history it falls through to the nearby-businesses request instead.
     */
    private void requestGetSearchHistoryOrNearByPlaces() {
        if (SearchHistoryStorageUtil.getInstance ().getSearchHistory ().size () > 0) {
            List<Object> suggestedBusinesses = new ArrayList<> ();
            suggestedBusinesses.add ( new RVHeaderView ( new SearchHistory() ) );
            suggestedBusinesses.addAll ( SearchHistoryStorageUtil.getInstance ().getSearchHistory () );
            searchListData.postValue ( suggestedBusinesses );
        } else {
            requestFetchNearbyBusinesses ();
        }
    }

    /**
     * A null searchLocation throws on trim; the catch below prints the exception and nothing is
     * posted.
     */
    private void requestGetAutoSuggestBusiness( String searchTerm, String searchLocation ) {

        try {
            // Create the task
            AutoSuggestBusinessTask task = new AutoSuggestBusinessTask( getApplication() );
            // Where to search, in order: typed location text other than the localized "current
            // location" label (passed untrimmed), then the session coordinates, then the fixed
            // country string.
            if (!TextUtils.isEmpty ( searchLocation.trim () ) && !searchLocation.trim ().equalsIgnoreCase ( getApplication ().getString ( R.string.current_location ) )) {
                task.setLocation ( searchLocation );
            } else if (Data.appSession ().getLocation () != null) {
                Location location = Data.appSession ().getLocation ();
                task.setLatitude ( location.latitude );
                task.setLongitude ( location.longitude );
            } else {
                task.setLocation ( "united+states" );
            }
            task.setConstraint ( searchTerm );

            // Set the access token
            User user = Data.appSession ().getUser ();
            if (user != null && user.isSignedInToYP ()) {
                task.setAccessToken ( user.accessToken );
            }
            // Cache file named after the term; a null result (see getCacheFile) leaves the task
            // with no cache.
            File businessCacheFile = getCacheFile ( "business_" + searchTerm );
            if (businessCacheFile != null) {
                task.setCacheFile ( businessCacheFile );
                task.loadFromCachedDataFirst ( true );
            }
            AutoSuggestBusiness[] autoSuggestBusinessList = task.execute ();

            // Builds the list with matching history first. A history entry matches when its term
            // contains the input, ignoring case. Suggestions are then appended unless they equal a
            // listed history term. Example: history "Pizza Hut", input "piz", suggestions "pizza
            // hut" and "pizza" give [history Pizza Hut, suggestion pizza]. This list has no header
            // row.
            List<SearchHistory> searchHistoryFilteredList = SearchHistoryStorageUtil.getInstance ().getSearchHistory ()
                    .stream ().filter ( searchHistory -> searchHistory.searchTerm.toLowerCase ().contains ( searchTerm.toLowerCase () ) ).collect ( Collectors.toList () );
            List<Object> dataList = new ArrayList<> ( searchHistoryFilteredList );
            if (autoSuggestBusinessList != null) {
                List list = Arrays.stream ( autoSuggestBusinessList ).filter ( data -> searchHistoryFilteredList.stream ()
                        .noneMatch ( searchHistory -> searchHistory.searchTerm.equalsIgnoreCase ( data.suggestion ) ) ).collect ( Collectors.toList () );
                dataList.addAll ( list );
            }
            searchListData.postValue ( dataList );

        } catch (final Exception e) {
            e.printStackTrace ();
        }

    }

    /**
     * Without a last device location, the task runs with no coordinates set. A null result throws
     * on businesses and is caught below.
     */
    private void requestFetchNearbyBusinesses() {
        try {
            // Create the task
            NearByBusinessesTask task = new NearByBusinessesTask( getApplication() );
            android.location.Location location = Data.appSession ().getLastDeviceLocation ();
            if (location != null) {
                task.setLocation ( location.getLatitude (), location.getLongitude () );
            }
            // Execute the task
            BusinessSearchResult businessSearchResult = task.execute();
            List<Object> nearbyPlacesList = new ArrayList<> ();
            // The header is added even when businesses is null, so the posted list always has at
            // least one element.
            nearbyPlacesList.add ( new RVHeaderView ( new Business () ) );
            if (businessSearchResult.businesses != null) {
                nearbyPlacesList.addAll ( Arrays.asList ( businessSearchResult.businesses ) );
            }
            searchListData.postValue ( nearbyPlacesList );

        } catch (final Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * An empty address or the "current location" label shows the stored location history under a
     * header. Any other text asks for suggestions.
     */
    private void requestFetchLocations( String address ) {
        try {
            if (!TextUtils.isEmpty ( address ) && !address.equalsIgnoreCase ( getApplication ().getString ( R.string.current_location ) )) {
                AutoSuggestLocationsTask task = new AutoSuggestLocationsTask( getApplication () );
                Location location = Data.appSession ().getLocation ();
                // Text context for the query: "city state" from the session location, else the
                // fixed country string.
                String context = "united+states";
                if (location != null) {
                    context = location.city + " " + location.state;
                }

                // Set the location
                if (location != null && (location.source == 0 || location.source == 2) && location.latitude != 0 && location.longitude != 0) {
                    task.setLatitude ( location.latitude );
                    task.setLongitude ( location.longitude );
                } else {
                    task.setLocation ( context );
                }
                task.setConstraint ( address );
                File locationCacheFile = getCacheFile ( "location_" + address );
                if (locationCacheFile != null) {
                    task.setCacheFile ( locationCacheFile );
                    task.loadFromCachedDataFirst ( true );
                }

                List<Object> list = new ArrayList<> ();

                // Execute the task
                AutoSuggestLocation[] autoSuggestLocations = task.execute ();

                // A null result posts nothing, so the list already shown stays on screen.
                if (autoSuggestLocations != null) {

                    list.add ( new RVHeaderView ( new AutoSuggestLocation () ) );

                    // History addresses containing the input come first. Suggestions whose address
                    // equals one of them, ignoring case, are dropped to avoid duplicate rows.
                    List<AutoSuggestLocation> serachedLocationHistory = getLocationHistoryList ().stream ()
                            .filter ( searchHistory -> searchHistory.address.toLowerCase ().contains ( address.toLowerCase () ) ).collect ( Collectors.toList () );
                    List filtered = Arrays.stream ( autoSuggestLocations )
                            .filter ( autoSuggestLocation -> serachedLocationHistory.stream ().noneMatch ( data -> data.address.equalsIgnoreCase ( autoSuggestLocation.address ) ) ).collect ( Collectors.toList () );
                    list.addAll ( serachedLocationHistory );
                    list.addAll ( filtered );
                    searchListData.postValue ( list );
                }
            } else {
                List<Object> list = new ArrayList<> ();
                list.add ( new RVHeaderView ( new AutoSuggestLocation () ) );
                list.addAll ( getLocationHistoryList () );
                searchListData.postValue ( list );
            }
        } catch (final Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Each stored line is one JSON object, parsed by AutoSuggestLocation.parse and flagged as
     * history. Returns an empty list when nothing is stored.
     */
    public List<AutoSuggestLocation> getLocationHistoryList() {
        List<AutoSuggestLocation> locationList = new ArrayList<> ();
        String recentLocations = Data.appSettings ().locationHistory ().get ();

        if (recentLocations == null || recentLocations.isEmpty ()) {
            return locationList;
        }

        // split drops trailing empty strings, so the final newline written by saveLocationHistory
        // adds no blank entry.
        String[] recentLocationsArray = recentLocations.split ( "\n" );

        // The try wraps the whole loop, so a malformed line stops parsing there. Entries read
        // before it are returned and later ones are lost.
        try {
            for (String recentLocation : recentLocationsArray) {
                JSONObject jsonObject = new JSONObject ( recentLocation );
                AutoSuggestLocation autoSuggestLocation = AutoSuggestLocation.parse ( jsonObject );
                autoSuggestLocation.isFromHistory = true;
                locationList.add ( autoSuggestLocation );
            }
        } catch (JSONException e) {
            e.printStackTrace ();
        }

        return locationList;
    }

    public void addLocationHistoryItem( AutoSuggestLocation autoSuggestLocation ) {
        List<AutoSuggestLocation> locationHistory = getLocationHistoryList ();

        // Caps the history at 10 entries, newest first (the order AutoSuggestLocationAdapter also
        // stores). With 10 stored and a new address, the last (oldest) entry is dropped and the new
        // one put first, so the count stays at 10. If the address is already
        // present, the method returns before writing, so the drop is not persisted.
        if (locationHistory.size () >= 10) {
            locationHistory.remove ( locationHistory.size () - 1 );
        }

        if (!locationHistory.stream ().anyMatch ( loc -> loc.address.equals ( autoSuggestLocation.address ) )) {
            locationHistory.add ( 0, autoSuggestLocation );
        } else {
            return;
        }

        saveLocationHistory ( locationHistory );
    }

    /**
     * Writes one JSON object per line with "suggestion" and "centroid" keys, each line ending in a
     * newline, and replaces the whole stored value. An empty list stores an empty string, which
     * getLocationHistoryList reads as no history.
     */
    private void saveLocationHistory( List<AutoSuggestLocation> locationHistory ) {
        StringBuilder newLocationsHistory = new StringBuilder ();
        for (int i = 0; i < locationHistory.size (); i++) {
            JSONObject jo = new JSONObject ();
            try {
                jo.put ( "suggestion", locationHistory.get ( i ).address );
                jo.put ( "centroid", locationHistory.get ( i ).centroid );
            } catch (JSONException e) {
                e.printStackTrace ();
            }
            newLocationsHistory.append ( jo.toString () );
            newLocationsHistory.append ( "\n" );
        }

        Data.appSettings ().locationHistory ().set ( newLocationsHistory.toString () );
    }

    /**
     * Removes every entry whose address matches, ignoring case. In contrast,
     * addLocationHistoryItem checks for duplicates with case-sensitive equals.
     */
    public void removeLocationHistoryItem( AutoSuggestLocation historyLocation ) {

        List<AutoSuggestLocation> locationHistory = getLocationHistoryList ().stream ()
                .filter ( autoSuggestLocation -> !autoSuggestLocation.address.equalsIgnoreCase ( historyLocation.address ) )
                .collect ( Collectors.toList () );
        saveLocationHistory ( locationHistory );
    }

    /**
     * Dispatches on the ids the runTask* methods give SelfTask: 0 history or nearby, 1 business
     * suggestions, 2 locations, 3 menu suggestions, 4 static menu, 5 geocode, 6 current location,
     * 7 business detail. params are cast by position, so a wrong type is caught and printed here.
     */
    @Override
    public void runTask( final int taskId, final Object... params ) {
        super.runTask ( taskId, params );
        try {
            if (taskId == 0) {
                requestGetSearchHistoryOrNearByPlaces ();
            } else if (taskId == 1) {
                requestGetAutoSuggestBusiness ( (String) params[0], (String) params[1] );
            } else if (taskId == 2) {
                requestFetchLocations ( (String) params[0] );
            } else if (taskId == 3) {
                requestGetMenuItems ( (String) params[0] );
            } else if (taskId == 4) {
                requestGetStaticMenuItems ();
            } else if (taskId == 5) {
                requestReversGeoLocation ( (String) params[0] );
            } else if (taskId == 6) {
                requestCurrentLocation ( (Activity) params[0] );
            } else if (taskId == 7) {
                requestBusinessDetail ( (String) params[0] );
            }

        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Like each runTask* method, it cancels the previous task first. cancel(false) does not
     * interrupt a request already running, so that request can still post its result after the new
     * one is submitted.
     */
    public void runTaskGetHistoryOrNearByPlaces() {
        cancelRunningTask ();
        mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 0 ) );
    }

    public void runTaskGetAutoSuggestBusinesses( String searchTerm, String location ) {
        cancelRunningTask ();
        mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 1, searchTerm, location ) );
    }

    public void runTaskFetchLocations( String address ) {
        cancelRunningTask ();
        mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 2, address ) );
    }

    public void runTaskReverseGeoLocation( String address ) {
        cancelRunningTask ();
        mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 5, address ) );
    }

    public void runTaskGetMenuItems( String searchTerm ) {
        cancelRunningTask ();
        // An empty term shows the fixed menu list (id 4); any other term asks the server (id 3).
        if (TextUtils.isEmpty ( searchTerm )) {
            mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 4, searchTerm ) );
        } else {
            mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 3, searchTerm ) );
        }
    }

    public void runTaskGetCurrentLocation( Activity activity, GoogleHelper helper ) {
        cancelRunningTask ();
        mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 6, activity, helper ) );
    }

    public void runTaskGetBusinessDetail( String bizId, int isFill ) {
        cancelRunningTask ();
        mTask = mExecutorService.submit ( (Callable) new SelfTask( this, 7, bizId, isFill ) );
    }

    /**
     * Clearing mTask makes a second call a no-op.
     */
    public void cancelRunningTask() {
        if (mTask != null) {
            mTask.cancel ( false );
            mTask = null;
        }
    }

    /**
     * Menu history is stored as plain text, one item per line. Blank lines are skipped and each
     * item is flagged as history.
     */
    public List<AutoSuggestMenu> getMenuHistoryList() {
        List<AutoSuggestMenu> menuList = new ArrayList<> ();
        String recentMenuItems = Data.appSettings ().menuHistory ().get ();

        if (recentMenuItems == null || recentMenuItems.isEmpty ()) {
            return menuList;
        }
        String[] recentMenuItemsArray = recentMenuItems.split ( "\n" );
        for (String menuItem : recentMenuItemsArray) {
            if (menuItem != null && menuItem.trim ().length () > 0) {
                AutoSuggestMenu model = new AutoSuggestMenu ();
                model.menuItem = menuItem;
                model.isFromHistory = true;
                menuList.add ( model );
            }
        }
        return menuList;
    }

    private void requestGetMenuItems( String searchTerm ) {
        try {
            // Create the task
            AutoSuggestMenuTask task = new AutoSuggestMenuTask( getApplication() );
            Location location = Data.appSession ().getLocation ();
            // Coordinates are sent only when both are nonzero; otherwise the task gets just the
            // term.
            if (location != null && location.latitude != 0 && location.longitude != 0) {
                task.setLatitude ( location.latitude );
                task.setLongitude ( location.longitude );
            }
            task.setConstraint ( searchTerm );
            File menuCacheFile = getCacheFile ( "menu_" + searchTerm );
            if (menuCacheFile != null) {
                task.setCacheFile ( menuCacheFile );
                task.loadFromCachedDataFirst ( true );
            }
            // Execute the task
            AutoSuggestMenu[] autoSuggestMenuItems = task.execute ();

            // A null result posts an empty list with no header, clearing the list shown. The
            // location request posts nothing in that case.
            List<Object> menuList = new ArrayList<> ();
            if (autoSuggestMenuItems != null) {
                menuList.add ( new RVHeaderView ( new AutoSuggestMenu () ) );
                menuList.addAll ( Arrays.asList ( autoSuggestMenuItems ) );
            }
            searchListData.postValue ( menuList );

        } catch (final Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Items come from the initial_menu_items string array and are not flagged as history.
     */
    private void requestGetStaticMenuItems() {
        List<Object> menuList = new ArrayList<> ();
        menuList.add ( new RVHeaderView ( new AutoSuggestMenu () ) );
        String[] menuItems = getApplication ().getResources ().getStringArray ( R.array.initial_menu_items );
        for (String item : menuItems) {
            AutoSuggestMenu model = new AutoSuggestMenu ();
            model.menuItem = item;
            menuList.add ( model );
        }
        searchListData.postValue ( menuList );
    }

    /**
     * The "current location" label is not geocoded. A null address throws before the try and is
     * caught in runTask.
     */
    private void requestReversGeoLocation( String address ) {
        if (!address.equalsIgnoreCase ( getApplication ().getString ( R.string.current_location ) )) {
            GoogleGeoTask task = new GoogleGeoTask( getApplication() );
            task.setAddress ( address );
            setIsLoading ( true );
            try {
                Location[] locations = task.execute ();
                setIsLoading ( false );
                if (locations == null || locations.length == 0) {
                    // Display error dialog to the user
                    showDialog ( getApplication ().getString ( R.string.unresolved_location_error_title ), getApplication ().getString ( R.string.unresolved_location_error_message ) );
                } else if (locations.length == 1) {
                    AutoSuggestLocation autoSuggestLocation = new AutoSuggestLocation ();
                    autoSuggestLocation.address = locations[0].fullName;
                    autoSuggestLocation.centroid = locations[0].latitude + "," + locations[0].longitude;
                    addLocationHistoryItem ( autoSuggestLocation );
                    locations[0].source = 1;
                    currentLocationData.postValue ( locations[0] );

                } else {
                    // Several matches are listed under a header for the user to pick from and are
                    // not saved to history.
                    List<Object> locationList = new ArrayList<> ();
                    locationList.add ( new RVHeaderView ( new AutoSuggestLocation () ) );
                    for (int i = 0; i < locations.length; i++) {
                        AutoSuggestLocation autoSuggestLocation = new AutoSuggestLocation ();
                        autoSuggestLocation.address = locations[i].fullName;
                        autoSuggestLocation.centroid = locations[i].latitude + "," + locations[i].longitude;
                        locationList.add ( autoSuggestLocation );
                    }
                    searchListData.postValue ( locationList );
                }
            } catch (Exception e) {
                // Clears the loading flag on failure too, so the indicator does not stay on.
                setIsLoading ( false );
                e.printStackTrace ();
            }
        }
    }

    /**
     * The finally block clears the loading flag on every path. An HTTP response error shows a
     * not-found dialog. A null business posts nothing.
     */
    private void requestBusinessDetail( String bizId ) {
        BusinessDetailsTask task = new BusinessDetailsTask( getApplication(), bizId, true );
        try {
            setIsLoading ( true );
            Business business = task.execute ();
            if (business != null) {
                // Fills a missing impression id with a generated one before posting. A null
                // impression throws here and is caught by the generic catch.
                if (business.impression.impressionId == null) {
                    business.impression.impressionId = AppUtil.generateUniqueAppId ( getApplication () );
                }
                businessLiveData.postValue ( business );
            }
        } catch (HttpTaskResponseException h) {
            showDialog ( getApplication ().getString ( R.string.business_not_found ), getApplication ().getString ( R.string.couldnt_find_specified_business_please_try_another_search ) );
        } catch (final Exception e) {
            e.printStackTrace ();
        } finally {
            setIsLoading ( false );
        }
    }

    /**
     * Resolves name inside the external cache directory, or the working directory when that is
     * null. Returns null when the canonical path escapes that directory. For example,
     * "menu_a/../../x" climbs out and yields null. An IOException during resolution also returns
     * null.
     */
    private File getCacheFile( String name ) {
        File cacheDir = getApplication ().getExternalCacheDir ();
        File file = new File ( cacheDir, name );
        try {
            String basePath = ( cacheDir != null ? cacheDir : new File ( "" ) ).getCanonicalPath ();
            if (!file.getCanonicalPath ().startsWith ( basePath + File.separator )) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Acts only when the session has no location yet. It parses the given fix, queues task 6
     * through execBG with the activity, and then stores the parsed location in the session.
     */
    public void parseGoogleLocation( Activity activity, android.location.Location location ) {
        Location currentLocation = Data.appSession ().getLocation ();
        if (currentLocation == null) {
            Location userLocation = GoogleUtil.parseGoogleLocation ( getApplication (), location );
            execBG ( 6, activity );
            Data.appSession ().setLocation ( userLocation );
        }
    }
}
