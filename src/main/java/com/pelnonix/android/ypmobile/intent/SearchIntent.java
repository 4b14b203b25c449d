/*
 * Builds the intent for SearchActivity, storing the search kind as a SearchType ordinal under
 * "searchType". The constructor defaults it to SEARCH, and each type setter overwrites that one
 * key, so the last call wins.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.enums.SearchType;
import com.pelnonix.android.ypmobile.search.SearchActivity;

public class SearchIntent extends Intent {
    public SearchIntent(Context packageContext) {
        super(packageContext, SearchActivity.class);
        // Ordinals follow enum declaration order, so reordering SearchType changes the numbers
        // sent here.
        putExtra("searchType", SearchType.SEARCH.ordinal());
    }

    public void setSearchTypeMenu() {
        putExtra("searchType", SearchType.MENU_SEARCH.ordinal());
    }

    public void setSearchTypeLocation() {
        putExtra("searchType", SearchType.LOCATION_SEARCH.ordinal());
    }

    public void setBPPLocationSearch() {
        putExtra("searchType", SearchType.BPP_LOCATION_SEARCH.ordinal());
    }

    public void setSearchTerm(String searchTerm) {
        putExtra("searchTerm", searchTerm);
    }

    public void setLoggingProp7(String loggingProp7) {
        putExtra("loggingProp7", loggingProp7);
    }
}
