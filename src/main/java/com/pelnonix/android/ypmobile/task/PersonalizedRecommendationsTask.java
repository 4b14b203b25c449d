/*
 * Requests personalized nearby recommendation modules for a location and keeps only the modules of
 * type "listings", each parsed into a PersonalRecommendationsBusinessGroup. The constructor adds
 * the stored user's token when the user is signed in, and it caps the module count. Callers set
 * the location, and optionally a request id, before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.data.PersonalRecommendationsBusinessGroup;
import com.pelnonix.android.ypmobile.data.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizedRecommendationsTask extends
		Task<PersonalRecommendationsBusinessGroup[]> {

	private SyndicationTask m_task;

	public PersonalizedRecommendationsTask(Context context) {
		m_task = new SyndicationTask(context);
		m_task.setPath("v2/consumer/nearby");
		User user_o = Data.appSession().getUser();
		if (user_o != null) {
			if (user_o.isSignedInToYP()) {
				setAccessToken(user_o.accessToken.token);
			}
		}
		// Request at most 5 modules
		m_task.setParam("max_modules", 5);
	}

	public void setAccessToken(String access_token) {
		m_task.setParam("oauth_token", access_token);
	}

	public void setRequestId(String requestId) {
		m_task.setParam("ypc[set_request_id]", requestId);
	}

	public void setLocation(Location location) {
		// A source of 0 sends the location as coordinates; any other source sends its full name in
		// the "g" parameter instead.
		if (location.source == 0) // lat/lon
		{
			m_task.setParam("lat", String.valueOf(location.latitude));
			m_task.setParam("lon", String.valueOf(location.longitude));
		} else {
			// full_name
			m_task.setParam("g", location.fullName);
		}
	}

	@Override
	public PersonalRecommendationsBusinessGroup[] execute() throws Exception {
		JSONObject json = m_task.execute();
		JSONArray arr = json.optJSONArray("response");
		// A missing or empty "response" array yields null, while a non-empty array with no
		// listings entries yields an empty array, so callers must handle both.
		if (arr != null && arr.length() != 0) {
			ArrayList<PersonalRecommendationsBusinessGroup> prbgs = new ArrayList<PersonalRecommendationsBusinessGroup>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject childJson = arr.optJSONObject(i);
				String type = JSONUtil.optString(childJson, "type");
				// Entries of any type other than "listings" are skipped; the ones kept stay in
				// response order.
				if (type != null && type.equals("listings")) {
					PersonalRecommendationsBusinessGroup prbg = PersonalRecommendationsBusinessGroup
							.parse(childJson);
					prbgs.add(prbg);
				}
			}
			return prbgs
					.toArray(new PersonalRecommendationsBusinessGroup[prbgs
							.size()]);
		}
		return null;
	}
}
