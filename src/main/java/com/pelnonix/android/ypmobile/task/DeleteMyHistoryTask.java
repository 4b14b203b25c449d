/*
 * Sends a DELETE to the activities collection itself, with no item id, and returns the raw JSON
 * reply; a signed-in session user's token is attached in the constructor.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;

import org.json.JSONObject;

public class DeleteMyHistoryTask extends Task<JSONObject> {
    private SyndicationTask m_task;

    public DeleteMyHistoryTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/activities");
        m_task.setRequestMethod("DELETE");
        User user = Data.appSession().getUser();
        if ((user != null) && (user.isSignedInToYP()))
            setAccessToken(user.accessToken.token);
    }

    /**
     * Public, so a token can be supplied when the constructor found no signed-in session user.
     */
    public void setAccessToken(String accessToken) {
        m_task.setParam("oauth_token", accessToken);
    }

    public JSONObject execute() throws Exception {
        return m_task.execute();
    }
}
