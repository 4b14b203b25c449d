/*
 * Sends profile changes as a form-encoded PUT to the login service's users path, authenticated
 * with a bearer token. Callers set the parameters and token before execute. execute sends the
 * request and returns null, dropping the reply body, so callers learn only of success or a thrown
 * error.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.Map;

public class ProfileUpdateShieldTask extends Task<UserProfile> {

    private final HttpTask m_task;

    public ProfileUpdateShieldTask(Context context) {
		m_task = new HttpTask(Data.debugSettings().loginUrl().get(), "users");
		m_task.setRequestMethod("PUT");
	}
	
	public void setPostParams(Map<String, Object> params) {
	    // Values are Objects, encoded with LoginUtil.uriEncodeObjectParams, unlike the String-only
	    // maps the other update tasks take.
	    m_task.setData(LoginUtil.uriEncodeObjectParams(params).getBytes());
		m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
	}

    public void setAccessToken(AccessToken token)
    {
        String auth = String.format("Bearer %s", token.token);
        m_task.setHeader("Authorization", auth);
    }

	@Override
	public UserProfile execute() throws Exception {
		m_task.execute();
		return null;
	}

}
