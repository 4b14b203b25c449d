package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Removes a business (by ypid) from the user's MyBook and from all its collections.
 */
public class MyBookBusinessesDeleteTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookBusinessesDeleteTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/businesses");
        m_task.setRequestMethod("DELETE");

        // A token is attached only for a user signed in to YP.
        User user = Data.appSession().getUser();
        if (user != null && user.isSignedInToYP())
        {
            setAccessToken(user.accessToken.token);
        }
    }

    public void setAccessToken(String token)
    {
        m_task.setParam("oauth_token", token);
    }

    public void setYpid(String ypid)
    {
        m_task.setPath("v2/my_book/businesses/" + Uri.encode(ypid));
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
