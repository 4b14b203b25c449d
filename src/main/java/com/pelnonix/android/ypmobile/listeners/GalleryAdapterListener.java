package com.pelnonix.android.ypmobile.listeners;

import com.pelnonix.android.ypmobile.data.LocalImage;

/**
 * The photo gallery adapters' callbacks to their screen.
 */
public interface GalleryAdapterListener
{
    void onItemClick(int position);

    void onLocalImageClicked(LocalImage image);

    void onCameraButtonClicked();

    /**
     * The list reached its end; the screen loads the next page.
     */
    void getMoreImages();
}
