/*
 * Signs a user in with an e-mail and password in two network steps and combines the results into a
 * User. setEmailAndPassword builds the password-grant form. execute posts it to
 * oauth/access_token, parses the AccessToken, and then runs a UserProfileTask with that token.
 * Both the token and the profile go to User.create. An HttpTaskResponseException from either step
 * is rethrown to the caller, while any other failure is printed and reported as null.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserFromEmailAndPasswordTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private HttpTask m_task;
    /**
     * Kept because execute must build a UserProfileTask after the token arrives.
     */
    private Context m_context;
    /**
     * Static and initialised once from the first Context; shared by all instances.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public UserFromEmailAndPasswordTask(Context context)
    {
        if (m_userAgent == null)
            m_userAgent = LoginUtil.createUserAgent(context);

        m_context = context;

        // The task for getting the access token
        String url = Data.debugSettings().loginUrl().get();
        // The same token endpoint that the Google and Facebook tasks use, here with real
        // credentials instead of a provider token.
        m_task = new HttpTask(url,"oauth/access_token");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setEmailAndPassword(String email, String password)
    {
        // Update the task for the parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", Data.debugSettings().loginClientId().get());
        params.put("client_secret", Data.debugSettings().loginClientSecret().get());
        // The password grant sends the e-mail as username and the password as given.
        params.put("grant_type", "password");
        params.put("username", email);
        params.put("password", password);
        params.put("merge_history", "true");
        params.put("vrid", Data.appSettings().uniqueAppId().get());
        m_task.setData(LoginUtil.uriEncodeParams(params).getBytes());
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
        m_task.setParam("app_id", "MOB");
        // include_promos is passed as a Boolean object, unlike the string values in the form body,
        // and is set only when this setter runs.
        m_task.setParam("include_promos", Boolean.TRUE);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        // Steps run in order: the token request must finish first, because the profile request
        // needs the parsed token.
        try
        {
            // Get the access token from the login servers
            byte[] data = m_task.execute();
            String result = new String(data);

            JSONObject json = new JSONObject(result);
            AccessToken accessToken = AccessToken.parseJSON(json);

            // Create the user task and run it immediately
            UserProfileTask task = new UserProfileTask(m_context);
            task.setAccessToken(accessToken);
            // This runs synchronously on the current thread, so execute blocks through two network
            // round trips.
            UserProfile profile = task.execute();

            // Combine the access token and profile to create a user
            User user = User.create(accessToken, profile);

            return user;
        }

        // No error catching here, the caller will handle the exception
        catch (HttpTaskResponseException e)
        {
            // HTTP response errors are passed up so the caller can react to the server's status.
            throw e;
        }

        // Probably a functional error, the login details
        // were probably wrong, return null
        catch (Exception e)
        {
            e.printStackTrace();
            // Other failures, such as a JSON reply without the expected token fields, are printed
            // and turned into null.
            return null;
        }
    }

}
