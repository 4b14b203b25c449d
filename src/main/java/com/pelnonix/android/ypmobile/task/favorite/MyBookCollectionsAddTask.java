package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Creates a MyBook collection, or, once setCollection names an existing one, renames it or
 * changes its icon. The reply holds the collection.
 */
public class MyBookCollectionsAddTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookCollectionsAddTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/collections");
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

    public void setName(String name)
    {
        m_task.setParam("name", name);
    }

    public void setDescription(String description)
    {
        m_task.setParam("description", description);
    }

    public void setIconId(String iconId)
    {
        m_task.setParam("icon_id", iconId);
    }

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
