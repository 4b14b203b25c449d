/*
 * Mutable holder for one search's inputs, filled by SRPViewModel.parseIntent and read when
 * requests and logs are built. The constructor seeds the gas grade and sort from user settings;
 * only setGasGrade writes back, so a changed sort lasts only as long as this object. The boolean
 * helpers work out screen behaviour from the raw fields.
 */
package com.pelnonix.android.ypmobile.srp;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.FilterInfo;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.gas.GasStationFilters;

import java.util.HashMap;

public class SearchParameters {
    public String searchTerm;
    /**
     * Kept unless setSortType receives a non-empty value.
     */
    public String sortType = "relevance";
    public String filterRefinements;
    public String searchTypeId;
    public Location searchLocation;
    public RestaurantFilter restaurantFilter;
    public String restaurantType;
    public boolean isTopRatedSrp;
    public String topRatedCategory;
    public String correctSearchTerm;
    public boolean filteredSearch;
    public boolean isCategorySearch;
    public boolean isMenuSearch;
    public boolean isVoiceSearch;
    //For chains
    public String chainId;
    public boolean dealsOnly;
    public String chainSearchRadius;
    public LatLng chainMyBookLocation;
    public String chainNearByCategory;
    public boolean downloadAds;
    /**
     * Empty means there is no action filter to preselect.
     */
    public String actionType = "";
    /**
     * 2 marks the gas results screen; see isGasSrp.
     */
    public int srpType;
    /**
     * Selected filters keyed by label; their key/value pairs become the request's filter
     * refinements.
     */
    public HashMap<String, FilterInfo> mSelectedFilters;
    public GasStationFilters mGasStationFilters;
    public String loggingProp7;
    public boolean isBackEnabled;
    public boolean isAutoSuggestSearch;
    public String loggingProp27;

    public boolean wasMenuSearch;
    private String mGasGrade;
    private String mGasSort;
    public boolean isChainFromMybook;

    public SearchParameters() {
        mSelectedFilters = new HashMap<>();
        mGasGrade = Data.userSettings().gasGrade().get();
        mGasSort = Data.userSettings().gasSort().get();
        mGasStationFilters = new GasStationFilters();
    }

    public GasStationFilters getGasStationFilters() {
        return mGasStationFilters;
    }

    public void setSortType(String sortType) {
        if (!TextUtils.isEmpty(sortType)) {
            this.sortType = sortType;
        }
    }

    public boolean isChainSearch() {
        // Any non-null chain ID, even an empty one, counts as a chain search.
        return chainId != null;
    }

    public boolean isGasSrp() {
        return this.srpType == 2;
    }

    public String getGasGrade() {
        return mGasGrade;
    }

    /**
     * Also stores the grade in user settings, so new SearchParameters start with it.
     */
    public void setGasGrade(String grade) {
        mGasGrade = grade;
        Data.userSettings().gasGrade().set(grade);
    }

    public String getGasSort() {
        return mGasSort;
    }

    public void setGasSort(String sort) {
        mGasSort = sort;
    }

    public boolean isRestaurantSearch() {
        return restaurantFilter != null;
    }

    public boolean isFilteredSearch() {
        return this.filteredSearch;
    }

    public boolean recordHistory() {
        // Restaurant and menu searches are kept out of history.
        return !isRestaurantSearch() && !isMenuSearch;
    }

    public boolean filterBarVisibility() {
        // The filter bar is hidden for top-rated and chain searches.
        return !isTopRatedSrp && !isChainSearch();
    }
}
