/*
 * Builds the intent for SRPActivity, with SINGLE_TOP so a results screen already on top takes the
 * new search instead of a copy being stacked. Setters mark the search kind with boolean extras and
 * share keys such as "searchTerm", "srpType" and "restaurantType", so the last write wins. Chain
 * searches, and top-rated searches flagged fresh, strip the reuse flags so new results stack.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.data.RestaurantFilter;
import com.pelnonix.android.ypmobile.srp.SRPActivity;

public class SRPIntent extends Intent {
    public SRPIntent(Context packageContext) {
        super(packageContext, SRPActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
    }

    public void setSearchTerm(String searchTerm) {
        putExtra("searchTerm", searchTerm);
    }

    public void setSearchCategory(String searchCategory) {
        putExtra("isCategorySearch", true);
        // Category and voice searches reuse the "searchTerm" key; their boolean marker stays set
        // even if a later call changes the term.
        setSearchTerm(searchCategory);
    }

    public void setSearchVoiceTerms(String searchTerm) {
        putExtra("isVoiceSearch", true);
        setSearchTerm(searchTerm);
    }

    public void setChainSearch(String chainId, String searchRadius) {
        putExtra("chainId", chainId);
        putExtra("searchRadius", searchRadius);
        updateFlagToAddToBackStack();
    }

    public void setRestaurantSearch(RestaurantFilter filter, String searchCategory) {
        putExtra("restaurantFilter", filter);
        // A null category leaves any earlier "restaurantType" value in place rather than removing
        // it.
        if (searchCategory != null) {
            putExtra("restaurantType", searchCategory);
        }
    }

    public void setMenuSearch(String searchTerm) {
        putExtra("isMenuSearch", true);
        setSearchTerm(searchTerm);
        // Always writes a fresh default filter and category "1", overwriting earlier
        // setRestaurantSearch values; call setRestaurantSearch afterwards to change them.
        setRestaurantSearch(new RestaurantFilter(), "1");
    }

    public void setLoggingProp7(String loggingProp7) {
        putExtra("loggingProp7", loggingProp7);
    }

    public void setLoggingSearchTypeId(String searchTypeId) {
        putExtra("searchTypeId", searchTypeId);
    }

    public void setBackEnabled(boolean isBackEnabled) {
        putExtra("isBackEnabled", isBackEnabled);
    }

    public void clearFilters(boolean clearFilters) {
        putExtra("clearFilters", clearFilters);
    }

    /**
     * setFlags replaces the whole flag set with the masked value, so other flags survive; flags
     * added after this call are not removed.
     */
    private void updateFlagToAddToBackStack() {
        // Clearing FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP stacks a new
        // SRPActivity and keeps earlier results reachable by back.
        setFlags(getFlags() & ~FLAG_ACTIVITY_SINGLE_TOP & ~FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setSrpTypeGas() {
        // Gas writes srpType 2 and top-rated writes 0 under the same key, so whichever setter runs
        // last decides the type.
        putExtra("srpType", 2);
    }

    public void setGasGrade(String gasGrade) {
        putExtra("GasGrade", gasGrade);
    }

    public void setTopRatedSrpData(String categoryId, boolean isFreshIntent) {
        putExtra("topRatedCategory", categoryId);
        putExtra("srpType", 0);
        putExtra("downloadAds", true);
        if (isFreshIntent) {
            updateFlagToAddToBackStack();
        }
    }

    public void setSearchSort(String sort) {
        putExtra("sort", sort);
    }

    public void setFilterBuyMovieTicket(int mode) {
        putExtra("showTicketOnly", mode);
    }

    public void setActionBaseBtnClicked(String action) {
        putExtra("action", action);
    }
}
