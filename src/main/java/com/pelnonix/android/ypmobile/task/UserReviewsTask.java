/*
 * Fetches reviews and their images from the syndication API, through the generic reviews path or a
 * per-user path set by setUserId, and parses the JSON into a UserReviewsResult.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.UserReviewsResult;

import org.json.JSONObject;

public class UserReviewsTask extends Task<UserReviewsResult> {
    SyndicationTask m_task;

    public UserReviewsTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/users/reviews");
        m_task.setParam("include_images", true);
        m_task.setParam("only_review_images", true);
        m_task.setParam("images_limit", 100);
    }

    public void setUserId(String userId) {
        // Replaces the path; for example, user id "abc" gives "v2/users/abc/reviews". Because this
        // goes through SyndicationTask.setPath, the location parameters are dropped again.
        m_task.setPath(String.format("v2/users/%s/reviews", userId));
        m_task.setParam("user_id", userId);
    }

    public void setYpId(String ypid) {
        m_task.setParam("ypid", ypid);
    }
    
    public void setReviewId(String reviewId) {
        m_task.setParam("ids[]", reviewId);
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }
    
    /**
     * Offset and limit are sent as decimal strings, so offset 40 becomes "40".
     */
    public void setOffset(int offset){
    	m_task.setParam("offset",String.valueOf(offset));
    }
    
    public void setLimit(int limit){
    	m_task.setParam("limit",String.valueOf(limit));
    }

    @Override
    public UserReviewsResult execute() throws Exception {
        JSONObject root = m_task.execute();
        return UserReviewsResult.parse(root);
    }
}
