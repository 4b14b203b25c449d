/*
 * Builds a URI from a host, an optional encoded path and ordered query parameters, then makes one
 * blocking HttpURLConnection request and returns the whole response body. Headers, a body and the
 * method are set before execute. buildUri is public, so caching wrappers can key their entries by
 * the same URI. Error statuses become HttpTaskResponseException, carrying the status code,
 * message, URL and error body.
 */
package com.pelnonix.android.task;

import android.net.Uri;
import android.util.Log;

import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpTask extends Task<byte[]>
{
	private String m_host;
	private String m_path;
	private Map<String, Object> m_params;
	private Map<String, String> m_headers;
	private byte[] m_data;
	private HttpURLConnection m_connection;
	private String m_method;

	public HttpTask(String host)
	{
		setHost(host);
	}

	public HttpTask(String host, String path)
	{
		setHost(host);
		setPath(path);
	}

	public void setHost(String host)
	{
		m_host = host;
	}
	
	public void setPath(String path)
	{
		m_path = path;
	}

	public void setParam(String name, Object param)
	{
		// LinkedHashMap keeps insertion order, so parameters appear in the URL in the order they
		// were first set. Setting the same name again replaces its value in place.
		if(m_params == null)
			m_params = new LinkedHashMap<String, Object>();
		m_params.put(name, param);
	}

	public void removeParam(String name)
	{
		if(m_params != null) {
			m_params.remove(name);
		}
	}

	public void setHeader(String name, String value)
	{
		if(m_headers == null)
			m_headers = new HashMap<String, String>();

		m_headers.put(name, value);
	}

	public void setData(byte[] data)
	{
		m_data = data;
	}

	public void setRequestMethod(String method)
	{
		m_method = method;
	}

	public Uri buildUri()
	{
		Uri.Builder builder = Uri.parse(m_host).buildUpon();

		if(m_path != null)
			builder.appendEncodedPath(m_path);
		
		if(m_params != null) {
			for(String key : m_params.keySet()) {
				Object param = m_params.get(key);
				// An Object[] value repeats the key once per element, so ids = {1, 2} yields
				// ids=1&ids=2. A null value or element throws on toString.
				if(param instanceof Object[]) {
					Object[] arr = (Object[])param;
					for(Object obj : arr)
						builder.appendQueryParameter(key, obj.toString());
				}
				else
					builder.appendQueryParameter(key, param.toString());
			}
		}

		return builder.build();
	}

	public HttpURLConnection getHttpUrlConnection()
	{
		return m_connection;
	}

	@Override
	public byte[] execute() throws Exception
	{
		URL url = new URL(buildUri().toString());
		m_connection = (HttpURLConnection)url.openConnection();
		
		if (m_headers != null) {
			for(String key : m_headers.keySet()) {
				String value = m_headers.get(key);
				m_connection.setRequestProperty(key, value);
			}
		}

		// Asks the server to close the connection after the response instead of keeping it alive
		// for reuse.
		m_connection.setRequestProperty("Connection", "close");

		if(m_method != null)
			m_connection.setRequestMethod(m_method);
		
		try {
			if(m_data != null) {
				m_connection.setDoOutput(true);
				// Fixed-length streaming sends exactly m_data.length bytes with a Content-Length
				// header instead of buffering the body first.
				m_connection.setFixedLengthStreamingMode(m_data.length);
				writeStream(m_connection.getOutputStream(), m_data);
			}

			if (Data.debugSettings().httpLog().get()){
				Log.d("HTTP", m_connection.getRequestMethod() + " " + m_connection.getURL());
			}

			return readStream(m_connection.getInputStream());
		}
		catch (FileNotFoundException e) {
			int response = m_connection.getResponseCode();
			String responseMsg = m_connection.getResponseMessage();
			InputStream errorStream = m_connection.getErrorStream();
			String error = errorStream != null ? new String(readStream(errorStream)) : "";
			if (Data.debugSettings().httpLog().get()) {
				Log.w("HTTP", response + " " + m_connection.getURL());
			}
			throw new HttpTaskResponseException(response, responseMsg,
				m_connection.getURL().toString(), error);
		}
		finally {
			// This runs on success and on failure, and only after the body has already been read
			// into memory.
			m_connection.disconnect();
		}
	}

	protected void writeStream(OutputStream output, byte[] data) throws IOException
	{
		try {
			output.write(data);
			output.flush();
		}
		finally {
			output.close();
		}
	}

	protected byte[] readStream(InputStream input) throws IOException
	{
		try {
			return DataUtil.readInputStream(input);
		}
		finally {
			input.close();
		}
	}
}
