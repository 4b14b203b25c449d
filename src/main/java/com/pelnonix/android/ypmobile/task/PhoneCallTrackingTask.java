/*
 * Records a phone call to a business by POSTing the dialed number and the business ypid to the
 * user's calls endpoint, and returns the raw JSON reply. The signed-in user's token is attached in
 * the constructor; callers set the number and ypid before execute.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;

import org.json.JSONObject;

public class PhoneCallTrackingTask extends Task<JSONObject> {

    private SyndicationTask m_task;

    public PhoneCallTrackingTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setRequestMethod("POST");
        m_task.setPath("v2/my_book/calls");

        User user = Data.appSession().getUser();
        // Users who are not signed in post without a token.
        if (user != null && user.isSignedInToYP()) {
            m_task.setParam("oauth_token", user.accessToken.token);
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        m_task.setParam("calls", phoneNumber);
    }

    public void setYpId(String ypId) {
        m_task.setParam("ypid", ypId);
    }

    @Override
    public JSONObject execute() throws Exception {
        return m_task.execute();
    }

}
