/*
 * Receives the local file path of a downloaded or cached texture, which may be null.
 */
package com.rallerex.android.download;

import java.util.Dictionary;

public interface ESDownloadManagerTextureListener extends ESDownloadManagerListener
{

	void finishedLoadingTexture(ESDownloadManager downloadManager,
			String textureFile, Dictionary<String, Object> userInfo);
}
