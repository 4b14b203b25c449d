/*
 * Fetches a tracking pixel URL with a plain HttpTask and returns the raw response bytes, or null
 * when the request throws JSONException, which is printed rather than rethrown.
 */
package com.pelnonix.android.ypmobile.task;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;

import org.json.JSONException;

public class TripAdvisorTrackingTask extends Task<byte[]> {

	private HttpTask m_task;

	public TripAdvisorTrackingTask(String pixelUrl) {
		m_task = new HttpTask(pixelUrl);
	}

	@Override
	public byte[] execute() throws Exception {
		
		byte[] resultData = null;
		
		try {
			resultData = m_task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultData;
	}
}
