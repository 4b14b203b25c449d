/*
 * Callbacks a view model uses to report when loading starts and ends, a new list of data blobs, a
 * did-you-mean message, the nearby gas bar and a zero state.
 */
package com.pelnonix.android.ypmobile.srp.listeners;

import com.pelnonix.android.data.DataBlob;

import java.util.List;

public interface SrpViewModelListener {

    void onStartLoading();

    void onFinishLoading();

    void onUpdateListView(List<DataBlob> dataBlobs);

    void showDidYouMeanMessage(String message);

    void showNearByGasSuggestionBar();

    void onZeroState(int loadingStringId);

}
