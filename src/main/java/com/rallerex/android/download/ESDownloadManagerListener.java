/*
 * Failure and cancellation callbacks shared by image and texture listeners; each receives the
 * request's compound dictionary, and failure also gets its ESError.
 */
package com.rallerex.android.download;

import com.rallerex.android.base.ESError;

import java.util.Dictionary;

public interface ESDownloadManagerListener
{

    void downloadManagerFailed(ESDownloadManager downloadManager,
            Dictionary<String, Object> userInfo, ESError error);

    void downloadManagerCancelled(ESDownloadManager downloadManager,
            Dictionary<String, Object> userInfo);
}
