/*
 * Builds a POST request that replaces the saved shortcut list and runs it through a wrapped
 * SyndicationTask. The constructor fixes the path and method and, when the user qualifies, adds
 * the token. setShortcuts adds the list. execute returns the wrapped task's JSON. The setters only
 * add parameters, so they must be called before execute.
 */
package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Saves the user's quick-search shortcuts (by name), replacing the saved list.
 */
public class MyBookPreferencesSetTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookPreferencesSetTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/preferences");
        m_task.setRequestMethod("POST");

        // A token is attached only for a user signed in to YP.
        User user = Data.appSession().getUser();
        // With no signed-in user no token is set here, but setAccessToken can still add one before
        // execute.
        if (user != null && user.isSignedInToYP())
        {
            setAccessToken(user.accessToken.token);
        }
    }

    public void setAccessToken(String token)
    {
        m_task.setParam("oauth_token", token);
    }

    public void setShortcuts(String[] shortcuts)
    {
        m_task.setParam("type", "shortcuts");
        m_task.setParam("shortcuts[]", shortcuts);
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
