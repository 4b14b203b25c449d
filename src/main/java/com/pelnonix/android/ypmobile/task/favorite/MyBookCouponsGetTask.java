/*
 * Reads the user's saved coupons. The constructor aims a wrapped SyndicationTask at the coupons
 * path and attaches the signed-in user's token. setSort, setOffset and setLimit add sorting and
 * paging parameters, setCacheFile hands a file to the wrapped task, and execute returns the JSON
 * reply. No request method is set, so the wrapped task's default applies.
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
 * Fetches the coupons saved in the user's MyBook, each with its business.
 */
public class MyBookCouponsGetTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookCouponsGetTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/coupons");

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

    public void setOffset(int offset)
    {
        // The offset is sent as decimal text; with a limit of 20, offsets 0, 20 and 40 walk the
        // first three pages.
        m_task.setParam("offset", String.valueOf(offset));
    }

    public void setLimit(int limit)
    {
        m_task.setParam("limit", String.valueOf(limit));
    }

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
