package com.pelnonix.android.ypmobile.srp.listeners;

import com.pelnonix.android.ypmobile.data.BusinessSearchResult;
import com.pelnonix.android.ypmobile.data.GasPricesResult;

/**
 * Results of a search-results download, called on the download thread.
 */
public interface SrpDownloadListener {

    /**
     * result is null when the server answered with an HTTP error.
     */
    void onBusinessListingsDownloadSuccessful(BusinessSearchResult result);

    void onGasListingsDownloadSuccessful(GasPricesResult result);

    /**
     * errorType: 1 no internet, 2 other error, 3 no location, 4 no results.
     */
    void onListingsDownloadFailed(int errorType);

}
