/*
 * Reads MyBook preferences through a wrapped SyndicationTask aimed at the preferences path. The
 * constructor attaches the signed-in user's token, setTypeShortcuts selects the one type offered
 * here, and execute returns the JSON reply.
 */
package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Fetches the user's MyBook preferences of one type.
 */
public class MyBookPreferencesGetTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookPreferencesGetTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/preferences");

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

    public void setTypeShortcuts()
    {
        // This is the only type this class can request; without this call no type parameter is
        // added.
        m_task.setParam("type", "shortcuts");
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
