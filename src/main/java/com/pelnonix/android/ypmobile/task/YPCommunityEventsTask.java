/*
 * Builds a request for the community events path on a wrapped SyndicationTask. setAccessToken adds
 * the token, and execute sends the request and passes the JSON reply to
 * CommunityEventsResult.parse.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.CommunityEventsResult;

/**
 * Fetches the community events for the signed-in user through a wrapped SyndicationTask.
 */
public class YPCommunityEventsTask extends Task<CommunityEventsResult> {

    private SyndicationTask m_task;

    public YPCommunityEventsTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/community_events");
    }

    public void setAccessToken(AccessToken accessToken) {
        // accessToken must not be null, or reading its token field throws; the token string
        // becomes the oauth_token parameter.
        m_task.setParam("oauth_token", accessToken.token);
    }

    @Override
    public CommunityEventsResult execute() throws Exception {
        return CommunityEventsResult.parse(m_task.execute());
    }
}
