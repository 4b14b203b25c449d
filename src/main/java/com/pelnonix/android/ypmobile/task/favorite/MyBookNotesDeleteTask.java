/*
 * Deletes one private note by sending a DELETE through a wrapped SyndicationTask. The constructor
 * sets the method, the base notes path and the signed-in user's token, setTimestamp puts the
 * note's timestamp in the path, and execute returns the JSON reply.
 */
package com.pelnonix.android.ypmobile.task.favorite;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.SyndicationTask;

import org.json.JSONObject;

/**
 * Deletes a private note, which is keyed by its timestamp.
 */
public class MyBookNotesDeleteTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public MyBookNotesDeleteTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/notes");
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

    public void setTimestamp(long timestamp)
    {
        // The long is appended as decimal digits, so 12345 gives "v2/my_book/notes/12345"; without
        // this call the DELETE targets the bare notes path.
        m_task.setPath("v2/my_book/notes/" + timestamp);
    }

    @Override
    public JSONObject execute() throws Exception
    {
        return m_task.execute();
    }
}
