/*
 * Fetches the user-attributes promo resource with a GET request and returns the raw JSON reply
 * unparsed.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;

import org.json.JSONObject;

public class GetUserAttributeTasks extends Task<JSONObject>
{

    SyndicationTask m_task;

    public GetUserAttributeTasks(final Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("promos/user_attributes");
        m_task.setRequestMethod("GET");
    }

    /**
     * Sends the same token under both oauth_token and access_token. Call this before execute so
     * the request carries it.
     */
    public void setAccessToken(final AccessToken accessToken)
    {
        m_task.setParam("oauth_token", accessToken.token);
        m_task.setParam("access_token", accessToken.token);
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
