package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.Map;

/**
 * Posts a check-in (lat, lon, precision, ypid) as a form body. A successful check-in answers with
 * an empty body, so the reply is returned as text instead of being parsed as JSON.
 */
public class YPCommunityEventsCheckinTask extends Task<String> {

    private SyndicationTask m_task;

    public YPCommunityEventsCheckinTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/community_events/checkins");
        m_task.setRequestMethod("POST");
    }

    public void setAccessToken(AccessToken accessToken) {
        m_task.setParam("oauth_token", accessToken.token);
    }

    public void setPostParams(Map<String, String> params) {
        m_task.setData(LoginUtil.uriEncodeParams(params).getBytes());
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String execute() throws Exception {
        return new String(m_task.getHttpTask().execute());
    }
}
