/*
 * Deletes one MyBook collection by sending a DELETE through a wrapped SyndicationTask. The
 * constructor sets the method, the base path and the signed-in user's token, setCollection puts
 * the collection code in the path, and execute returns the JSON reply.
 */
package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Deletes a MyBook collection (by code).
 */
public class MyBookCollectionsDeleteTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookCollectionsDeleteTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/collections");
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

    /**
     * Call this before execute, or the DELETE goes to the bare collections path. Uri.encode turns
     * a code such as "a/b" into "a%2Fb", so it stays one path segment.
     */
    public void setCollection(String collection)
    {
        m_task.setPath("v2/my_book/collections/" + Uri.encode(collection));
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
