/*
 * Reads one MyBook collection with a page of its businesses. The constructor points a wrapped
 * SyndicationTask at the collections path and attaches the signed-in user's token. setCollection
 * narrows the path to one collection code, and the paging and ordering setters add query
 * parameters. execute returns the JSON reply as it is.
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
 * Fetches one MyBook collection (by code) with a page of its businesses.
 */
public class MyBookCollectionGetTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookCollectionGetTask(Context context)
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

    public void setOffset(int offset)
    {
        m_task.setParam("offset", String.valueOf(offset));
    }

    public void setLimit(int limit)
    {
        m_task.setParam("limit", String.valueOf(limit));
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
     * Uri.encode percent-encodes the code, so a code "my list" gives the path
     * "v2/my_book/collections/my%20list". Without this call the path stays the base collections
     * path set in the constructor.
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
