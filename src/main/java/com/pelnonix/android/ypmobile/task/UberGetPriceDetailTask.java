/*
 * Requests ride price estimates. The constructor points an HttpTask at the base URL from
 * resources, with the estimates path and the server token. The setters add pickup and dropoff
 * coordinates, and execute parses the JSON reply into an UberPriceEstimator.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.UberPriceEstimator;
import com.pelnonix.androidtablet.ypmobile.R;

import org.json.JSONObject;

public class UberGetPriceDetailTask extends Task<UberPriceEstimator> {


	private HttpTask m_task;

	public UberGetPriceDetailTask(Context context) {
		String url = context.getString(R.string.uber_url);

		m_task = new HttpTask(url);
		m_task.setPath("v1/estimates/price");

		// Has to run after m_task is created, because setServerToken writes a parameter into it.
		setServerToken(context);
	}

	@Override
	public UberPriceEstimator execute() throws Exception {

		// Execute the actual request
		byte[] resultData = m_task.execute();
		// Uses the default charset; a body that is not a JSON object makes JSONObject throw
		// JSONException.
		String jsonDataString = new String(resultData);

		JSONObject responseJson = new JSONObject(jsonDataString);

		return UberPriceEstimator.parse(responseJson);
	}


	private void setServerToken(Context context) {

		String uberServerToken = context.getString(R.string.uber_server_token);

		m_task.setParam("server_token", uberServerToken);
	}

	/**
	 * Each of the four coordinate setters adds one query parameter; execute sends whichever of
	 * them have been set.
	 */
	public void setPickupLatitude(double latitude) {
		m_task.setParam("start_latitude", latitude);
	}

	public void setPickupLongitude(double longitude) {
		m_task.setParam("start_longitude", longitude);
	}

	public void setDropoffLatitude(double latitude) {
		m_task.setParam("end_latitude", latitude);
	}

	public void setDropoffLongitude(double longitude) {
		m_task.setParam("end_longitude", longitude);
	}
}
