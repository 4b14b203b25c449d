/*
 * Exchanges a Facebook access token for the app's own AccessToken by posting a form to the login
 * server's oauth/access_token endpoint. The constructor sets the URL, the user agent and the
 * Accept header. setFBAccessToken must run before execute so that the form body, Content-Type and
 * app_id are present. execute sends the request and parses the JSON reply into an AccessToken.
 * Unlike the Google variant, it reports every failure as a null result rather than an exception.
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

public class AccessTokenFromGraphUserTask extends Task<AccessToken>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private HttpTask m_task;
    /**
     * Static and filled only once, from whichever Context reaches a constructor first; every later
     * instance shares that value.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public AccessTokenFromGraphUserTask(Context context)
    {
        if (m_userAgent == null)
            m_userAgent = LoginUtil.createUserAgent(context);

        // The task for getting the access token
        String url = Data.debugSettings().loginUrl().get();
        // app_id is not set here, only in setFBAccessToken, so a request sent without calling the
        // setter carries neither it nor a body.
        m_task = new HttpTask(url, "oauth/access_token");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setFBAccessToken(String accessToken)
    {
        // Update the task for the parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", Data.debugSettings().loginClientId().get());
        params.put("client_secret", Data.debugSettings().loginClientSecret().get());
        params.put("grant_type", "password");
        // The password grant is used with provider facebook, the Facebook token in access_token,
        // and empty username and password.
        params.put("provider", "facebook");
        params.put("access_token", accessToken);
        params.put("username", "");
        params.put("password", "");
        params.put("merge_history", "true");
        params.put("vrid", Data.appSettings().uniqueAppId().get());
        // The form is URL-encoded and converted to bytes with the platform default charset.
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
        // Network errors, HTTP errors and JSON parse errors are all printed and turned into null.
        // UserFromFacebookLoginTask tests for that null before it fetches a profile.
        try
        {
            // Get the access token from the login servers
            byte[] data = m_task.execute();
            String result = new String(data);
            JSONObject json = new JSONObject(result);
            return AccessToken.parseJSON(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
