/*
 * Exchanges a Google sign-in token for the app's own AccessToken by posting a form to the login
 * server's oauth/access_token endpoint and parsing the JSON reply. The constructor prepares the
 * HttpTask with the login URL, the shared user agent and a JSON Accept header. setAccessToken must
 * run before execute so the request carries its form body. execute sends the request and hands the
 * decoded JSON object to AccessToken.parseJSON. Any network or parse exception propagates to the
 * caller.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccessTokenFromGoogleUserTask extends Task<AccessToken>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private HttpTask m_task;
    /**
     * Static, so it is built from the first Context given to any instance and then reused by every
     * later instance of this class.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public AccessTokenFromGoogleUserTask(Context context)
    {
        if (m_userAgent == null)
            m_userAgent = LoginUtil.createUserAgent(context);

        // The task for getting the access token
        String url = Data.debugSettings().loginUrl().get();
        // The base URL is read from debug settings when the task is constructed, so a changed
        // setting only affects tasks created afterwards.
        m_task = new HttpTask(url, "oauth/access_token");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
        // app_id is set again in setAccessToken with the same value.
        m_task.setParam("app_id", "MOB");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setAccessToken(String accessToken)
    {
        // Update the task for the parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", Data.debugSettings().loginClientId().get());
        params.put("client_secret", Data.debugSettings().loginClientSecret().get());
        params.put("grant_type", "password");
        // This reuses the password grant, with provider set to gplus and the Google token in
        // access_token, while username and password go out as empty strings.
        params.put("provider", "gplus");
        params.put("access_token", accessToken);
        params.put("username", "");
        params.put("password", "");
        params.put("merge_history", "true");
        params.put("vrid", Data.appSettings().uniqueAppId().get());
        // The map is URL-encoded into a form body; getBytes uses the platform default charset.
        m_task.setData(LoginUtil.uriEncodeParams(params).getBytes());
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
        m_task.setParam("app_id", "MOB");
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public AccessToken execute() throws Exception
    {
        // Get the access token from the login servers
        byte[] data = m_task.execute();
        // The reply is decoded with the platform default charset; a body that is not a JSON object
        // makes the JSONObject constructor throw, and that exception reaches the caller.
        String result = new String(data);

        JSONObject json = new JSONObject(result);
        return AccessToken.parseJSON(json);
    }

}
