/*
 * Asks the login server to resend the account confirmation e-mail for the user identified by a
 * bearer token. The constructor builds a POST HttpTask for send_confirmation_email with user
 * agent, Accept header and app_id. setOAuthToken must run before execute to add the Authorization
 * header. execute returns the raw response text and lets failures propagate.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.LoginUtil;

public class SendConfirmationEmailTask extends Task<String>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private HttpTask m_task;
    /**
     * Static and built from the first Context given to any instance; it is shared afterwards.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public SendConfirmationEmailTask(Context context)
    {
        if (m_userAgent == null)
            m_userAgent = LoginUtil.createUserAgent(context);

        // The task for sending the confirmation email
        String url = Data.debugSettings().loginUrl().get();
        // No body is attached; the server identifies the user only through the Authorization
        // header.
        m_task = new HttpTask(url,"send_confirmation_email");
        m_task.setRequestMethod("POST");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
        m_task.setParam("app_id", "MOB");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setOAuthToken(String oAuthToken) {
        // For example, a token of xyz gives the header value "Bearer xyz".
        String value = String.format("Bearer %s", oAuthToken);
        m_task.setHeader("Authorization", value);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public String execute() throws Exception
    {
        // Send the request to the login servers
        byte [] data = m_task.execute();
        // The reply is decoded with the platform default charset and returned unparsed.
        String result = new String(data);

        return result;
    }

}
