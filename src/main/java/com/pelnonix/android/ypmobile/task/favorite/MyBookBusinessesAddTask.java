package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Saves a business to the user's MyBook, optionally filed into collections (by code). The reply is
 * the business with its personalization.collections.
 */
public class MyBookBusinessesAddTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookBusinessesAddTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/businesses");
        m_task.setRequestMethod("POST");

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

    public void setBusiness(Business business)
    {
        m_task.setParam("ypid", business.impression.ypId);
        // A business known only by its ypid (e.g. from a deep link) has no listing id.
        if (business.impression.listingId != null)
            m_task.setParam("listing_id", business.impression.listingId);
    }

    public void setCollections(String[] collections)
    {
        m_task.setParam("collections[]", collections);
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
