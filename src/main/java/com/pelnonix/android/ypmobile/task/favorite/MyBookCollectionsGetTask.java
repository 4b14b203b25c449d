/*
 * Lists the user's MyBook collections. The constructor aims a wrapped SyndicationTask at the
 * collections path and attaches the signed-in user's token. setSort and setOrder add ordering
 * parameters, setCacheFile hands a file to the wrapped task, and execute returns the JSON reply.
 * No request method is set, so the wrapped task's default applies.
 */
package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import java.io.File;

import org.json.JSONObject;

/**
 * Fetches the user's MyBook collections.
 */
public class MyBookCollectionsGetTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookCollectionsGetTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/collections");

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

    public void setSort(String sort)
    {
        m_task.setParam("sort", sort);
    }

    public void setOrder(String order)
    {
        m_task.setParam("order", order);
    }

    /**
     * Only the wrapped task uses the file; this class does nothing else with it.
     */
    public void setCacheFile(File cacheFile)
    {
        m_task.setCacheFile(cacheFile);
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
