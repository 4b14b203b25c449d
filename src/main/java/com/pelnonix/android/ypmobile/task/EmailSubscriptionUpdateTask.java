/*
 * Sends a PUT to the update_email_subscriptions endpoint of the login URL with a Bearer token and
 * form parameters. It reads the reply's email_subscription object into three Booleans in the order
 * newsletters, feedback, activity updates. The no-argument setPostParams sends only
 * write_a_review=true.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;

import org.json.JSONObject;

public class EmailSubscriptionUpdateTask extends Task<Boolean[]> {
    /**
     * The base URL is read from debug settings when the task object is created.
     */
    private HttpTask m_task = new HttpTask(Data.debugSettings().loginUrl().get(), "update_email_subscriptions");

    public EmailSubscriptionUpdateTask(Context context) {
        m_task.setRequestMethod("PUT");
    }

    public void setPostParams(boolean emailSubscription, boolean feedback, boolean activityupdates) {
        m_task.setParam("pref[newsletters]", String.valueOf(emailSubscription));
        m_task.setParam("pref[feedback]", String.valueOf(feedback));
        m_task.setParam("pref[activity_updates]", String.valueOf(activityupdates));
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setPostParams() {
        m_task.setParam("pref[write_a_review]", String.valueOf(true));
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    public void setAccessToken(AccessToken token) {
        // The header value takes the form "Bearer <token>".
        String accessToken = String.format("Bearer %s", new Object[] { token.token });
        m_task.setHeader("Authorization", accessToken);
    }

    /**
     * A missing email_subscription object throws from getJSONObject, while a missing flag inside
     * it reads as false through optBoolean. The response bytes are decoded with the platform
     * default charset.
     */
    public Boolean[] execute() throws Exception {
        byte[] response = m_task.execute();
        String subRes = new String(response);
        JSONObject jsonObject = new JSONObject(subRes);
        JSONObject json = jsonObject.getJSONObject("email_subscription");
        Boolean newsLetter = json.optBoolean("newsletters");
        Boolean feedback = json.optBoolean("feedback");
        Boolean activityupdates = json.optBoolean("activity_updates");
        Boolean[] results = { newsLetter, feedback, activityupdates };
        return results;
    }
}
