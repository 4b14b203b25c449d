package com.pelnonix.android.ypmobile.favorite;

import com.pelnonix.android.ypmobile.data.Business;

/**
 * Callbacks a MyBook business list makes to the screen that loads it.
 */
public interface FavoriteDownloadListener {

    void downloadMoreData();

    void updateBusinessCount();

    void businessDeleted(Business business);

}
