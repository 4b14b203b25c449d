package com.pelnonix.android.ypmobile.bpp;

/**
 * Told when a piece of the business page has been downloaded. The int says which piece; see
 * BPPBgNetworkCalls and BPPNetworkCalls for the codes.
 */
public interface BPPDownloadListener {

    void onDownloadSuccessful(int dataType);

}
