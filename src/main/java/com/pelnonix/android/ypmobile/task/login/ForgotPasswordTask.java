/*
 * Asks the login server to start a password reset for an e-mail address. The constructor builds a
 * POST HttpTask aimed at forgot_password with a user agent and a JSON Accept header. setEmail must
 * run before execute to attach the form body and app_id. execute sends the request and returns the
 * raw reply text without parsing it, and any exception reaches the caller.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordTask extends Task<String>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private HttpTask m_task;
    /**
     * Shared by every instance and created from the first Context that reaches a constructor.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public ForgotPasswordTask(Context context)
    {
        if (m_userAgent == null)
            m_userAgent = LoginUtil.createUserAgent(context);

        // The task for requesting a password reset
        String url = Data.debugSettings().loginUrl().get();
        m_task = new HttpTask(url,"forgot_password");
        // POST is set explicitly here; the token tasks that only call setData do not call
        // setRequestMethod.
        m_task.setRequestMethod("POST");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setEmail(String email)
    {
        // Update the task for the parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", Data.debugSettings().loginClientId().get());
        params.put("client_secret", Data.debugSettings().loginClientSecret().get());
        // The e-mail is passed as given; it is encoded together with the client credentials from
        // debug settings.
        params.put("email", email);
        params.put("merge_history", "true");
        params.put("vrid", Data.appSettings().uniqueAppId().get());
        m_task.setData(LoginUtil.uriEncodeParams(params).getBytes());
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
        // app_id goes out as a request parameter, separate from the encoded form body.
        m_task.setParam("app_id", "MOB");
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public String execute() throws Exception
    {
        // Send the request to the login servers
        byte[] data = m_task.execute();
        // The response body is returned as text, decoded with the platform default charset, and
        // the caller must interpret any JSON or error content.
        String result = new String(data);

        return result;
    }

}
