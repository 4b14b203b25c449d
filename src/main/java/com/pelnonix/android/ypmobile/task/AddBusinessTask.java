/*
 * Sends a form-encoded POST to the listing_improvement endpoint through a wrapped SyndicationTask
 * and returns the JSON reply. Callers set the token and post parameters before execute. A
 * JSONException thrown during the request is printed and yields a null result. Any other exception
 * reaches the caller.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBusinessTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public AddBusinessTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/listing_improvement");
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    /**
     * The map becomes the request body as URL-encoded bytes. The Content-Type header tells the
     * server to read that body as form fields rather than raw data.
     */
    public void setPostParams(Map<String, String> params) {
        m_task.setData(LoginUtil.uriEncodeParams(params).getBytes());
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public JSONObject execute() throws Exception {
        // This stays null when the request throws JSONException, so callers must handle a null
        // reply.
        JSONObject jsonObj = null;

        try {
            jsonObj = m_task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }
}
