/*
 * Sends a review with PUT to the users reviews endpoint. Callers set the body through
 * setPostParams and the user through setUserId before execute, which returns the JSON reply.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.Map;

import org.json.JSONObject;

public class SubmitReviewTask extends Task<JSONObject> {
    
    SyndicationTask m_task;
    
    public SubmitReviewTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/users/reviews");
        m_task.setRequestMethod("PUT");
    }

    public void setPostParams (Map<String, Object> params) {
      // Encodes the map as a form body; the Content-Type header set below has to match this
      // encoding.
      m_task.setData(LoginUtil.uriEncodeObjectJsonParams(params).getBytes());
      m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setUserId(String ypid){
    	m_task.setParam("user_id", ypid);
    }

    @Override
    public JSONObject execute() throws Exception {
        return m_task.execute();
    }
    
}
