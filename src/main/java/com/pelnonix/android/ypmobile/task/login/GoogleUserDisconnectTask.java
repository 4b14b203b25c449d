/*
 * Sends an authenticated POST to auth/gplus/disconnect on the login server, identifying the user
 * by a bearer token. The constructor fixes the method, headers and app_id. setOAuthToken adds the
 * Authorization header and must run before execute. execute returns the raw reply text and lets
 * exceptions propagate.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.LoginUtil;

public class GoogleUserDisconnectTask extends Task<String>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private HttpTask m_task;
    /**
     * Static and created once from the first Context; all instances send the same User-Agent.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public GoogleUserDisconnectTask(Context context)
    {
        if (m_userAgent == null)
            m_userAgent = LoginUtil.createUserAgent(context);

        // The task for disconnecting the google+ account with YP server
        String url = Data.debugSettings().loginUrl().get();
        // No request body is set anywhere in this class; the only per-user data is the
        // Authorization header.
        m_task = new HttpTask(url, "auth/gplus/disconnect");
        m_task.setRequestMethod("POST");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
        m_task.setParam("app_id", "MOB");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    /**
     * Set the user's OAuth token from their session
     *
     * @param oAuthToken The user's OAuth token
     */
    public void setOAuthToken(String oAuthToken)
    {
        // For example, the token abc becomes "Bearer abc". A null token is formatted by
        // String.format as "Bearer null".
        String value = String.format("Bearer %s", oAuthToken);
        m_task.setHeader("Authorization", value);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public String execute() throws Exception
    {
        // The bytes are decoded with the platform default charset and returned without being
        // parsed.
        byte [] data = m_task.execute();
        String result = new String(data);
        return result;
    }

}
