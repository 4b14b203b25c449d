/*
 * Loads a user's profile from the syndication API and fills in the user id when the reply lacks
 * one. For callers that set an access token, it also downloads the avatar image synchronously. On
 * an HTTP response failure it sleeps three seconds and calls execute again, keeping a failure
 * counter on the instance.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;

import org.json.JSONObject;

public class UserProfileTask extends Task<UserProfile> {

	private final SyndicationTask m_task;
	private String m_userId = null;
	private AccessToken m_accessToken;
	/**
	 * Counts failed attempts across the recursive execute calls; it is never reset, so a reused
	 * instance starts with a smaller retry budget.
	 */
	private int m_getProfileTimes;

	public UserProfileTask(Context context) {
		m_task = new SyndicationTask(context);
		m_task.setPath("v2/users/profile");
		m_task.setParam("include_promos", true);
		m_task.setParam("include_user_attributes", true);
	}

	public void setUserId(String userId) {
		m_userId = userId;
		m_task.setParam("user_id", userId);
	}

	public void setAccessToken(AccessToken accessToken) {
		m_accessToken = accessToken;
		m_task.setParam("oauth_token", accessToken.token);
	}

	@Override
	public UserProfile execute() throws Exception {
		try {
			JSONObject root = m_task.execute();
			UserProfile profile = UserProfile.parse(root);

			if (profile == null)
				return profile;

			if(profile.userId == null && m_userId != null ){
				profile.userId = m_userId;
			}

			// Non authorized users do not store the avatar image
			if (m_accessToken == null)
				return profile;

			// Synchronously load the avatar image
			String avatarUrl = profile.avatarUrl;
			if (avatarUrl != null) {
				try {
					byte[] imageData = new HttpTask(avatarUrl).execute();
					// If downloading or decoding the avatar throws, the exception is swallowed, so
					// avatarImage stays unset and the profile is still returned.
					profile.avatarImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length); 
				} catch (Exception e) {
				}
			}

			return profile;
		} catch (HttpTaskResponseException e) {
			// Retry the profile request a limited number of times
			m_getProfileTimes++;
			if (Data.debugSettings().httpLog().get()) {
				Log.i("HTTP","profile fetching tried " + m_getProfileTimes + " times");
			}
			final int MAX_GET_PROFILE_TIMES = 10;
			// Failures 1 through 10 sleep and retry and the 11th rethrows, so up to 11 requests
			// are made before the exception reaches the caller.
			if(m_getProfileTimes > MAX_GET_PROFILE_TIMES){
				throw e;
			}
			else{
				Thread.sleep(3000);
				return execute();
			}
		}
	}
}
