/*
 * Callback for downloads decoded into a Bitmap, which is null when the downloaded data cannot be
 * decoded.
 */
package com.rallerex.android.download;

import android.graphics.Bitmap;

import java.util.Dictionary;

public interface ESDownloadManagerImageListener
        extends
            ESDownloadManagerListener
{
    void finishedLoadingImage(ESDownloadManager downloadManager, Bitmap bitmap,
            Dictionary<String, Object> userInfo);
}
