/*
 * Fetches a page of the signed-in user's business activity history and parses it into a
 * MyHistoryActivitiesResult. The constructor fixes the endpoint and the "type" parameter and adds
 * the stored user's token when there is one. Callers then set offset and limit before execute
 * sends the request through the wrapped SyndicationTask.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.MyHistoryActivitiesResult;
import com.pelnonix.android.ypmobile.data.User;

public class MyHistoryBusinessesTask extends Task<MyHistoryActivitiesResult> {

    private SyndicationTask m_task;

    public MyHistoryBusinessesTask(Context context)
    {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/my_book/activities");
        m_task.setParam("type", "businesses");

        User user = Data.appSession().getUser();
        // The token is added only for a user signed in to YP; otherwise the request carries no
        // oauth_token unless setAccessToken is called later.
        if(user != null && user.isSignedInToYP())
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

    @Override
    public MyHistoryActivitiesResult execute() throws Exception
    {
        return MyHistoryActivitiesResult.parse(m_task.execute());
    }
}
