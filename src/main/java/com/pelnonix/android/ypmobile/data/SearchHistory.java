package com.pelnonix.android.ypmobile.data;

import java.io.Serializable;

/**
 * One recent search. SearchHistoryStorageUtil keeps the list Java-serialized in preferences, so
 * this class and its fields must stay Serializable. ypID and location are set when the search
 * opened a business.
 */
public class SearchHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    public String searchTerm;
    public String ypID;
    public Location location;
    public boolean isMenuSearch;

    /**
     * The term is what the search list logs for the row.
     */
    @Override
    public String toString() {
        return searchTerm;
    }
}
