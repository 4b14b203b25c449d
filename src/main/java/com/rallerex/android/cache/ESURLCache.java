/*
 * Abstract file cache keyed by URL. The download code checks it before fetching and fills it after
 * a successful HTTP response. The base getFile and URL-based putFile return null, which callers
 * treat as a miss.
 */
package com.rallerex.android.cache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class ESURLCache
{
	/**
	 * Returns 0 when there is no Content-Length header; a non-numeric value makes Long.parseLong
	 * throw NumberFormatException.
	 */
	public static long getContentLength(HttpResponse response)
	{
		long result = 0;
		Header header = response.getFirstHeader("Content-Length");
		if (header != null)
		{
			String length = header.getValue();
			result = Long.parseLong(length);
		}
		return result;
	}

	public File getFile(URL url)
	{
		File result = null;
		return result;
	}

	@Deprecated
	public abstract File putFile(String url, InputStream inputStream, HttpResponse response);

	public File putFile(URL url, InputStream inputStream, long size)
	{
		File result = null;
		return result;
	}
}
