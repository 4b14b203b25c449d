/*
 * Lists images for a user. The constructor targets the users images path of a SyndicationTask, the
 * setters add the user, the OAuth token and paging values, and execute parses the JSON into a
 * UserImagesResult.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.UserImagesResult;

import org.json.JSONObject;

public class UserImagesTask extends Task<UserImagesResult> {
	SyndicationTask m_task;

    public UserImagesTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/users/images");
        // The excluded_ext_types[] parameter with the value "user_id" is fixed for every request
        // from this task.
        m_task.setParam("excluded_ext_types[]", "user_id");
    }

    public void setUserId(String userId) {
        m_task.setParam("user_id", userId);
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }
    
    /**
     * Paging values are sent as decimal strings; for example, offset 20 becomes "20".
     */
    public void setOffset(int offset){
    	m_task.setParam("offset",Integer.toString(offset));
    }
    
    public void setLimit(int limit){
    	m_task.setParam("limit",Integer.toString(limit));
    }

    @Override
    public UserImagesResult execute() throws Exception {
        JSONObject root = m_task.execute();
        return UserImagesResult.parse(root);
    }
	
}
