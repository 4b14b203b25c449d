/*
 * Sends a DELETE for one history item, whose id is placed in the request path, and returns the raw
 * JSON reply. The token is added in the constructor only when the session user is signed in.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;

import org.json.JSONObject;

public class DeleteMyHistoryItemTask extends Task<JSONObject> {
    private SyndicationTask m_task;

    public DeleteMyHistoryItemTask(Context context, long itemId) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/activities/click/" + itemId);
        m_task.setRequestMethod("DELETE");
        User user = Data.appSession().getUser();
        if ((user != null) && (user.isSignedInToYP()))
            setAccessToken(user.accessToken.token);
    }

    /**
     * Public, so a caller can supply a token when no signed-in session user provided one.
     */
    public void setAccessToken(String accessToken) {
        m_task.setParam("oauth_token", accessToken);
    }

    public JSONObject execute() throws Exception {
        return m_task.execute();
    }
}
