/*
 * Registers a new account by posting a form to the login server's users endpoint and parsing the
 * reply into a UserNew. The constructor fixes the URL, User-Agent and Accept headers. setAllFields
 * builds the whole form body and must run before execute. execute sends the form, rethrows
 * HttpTaskResponseException, and turns any other failure into null.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.UserNew;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.util.LoginUtil;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UserFromSignUpTask extends Task<UserNew>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private final HttpTask m_task;

    /**
     * Static and created once from the first Context given to any instance; every later sign-up
     * reuses it.
     */
    private static String m_userAgent;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public UserFromSignUpTask(Context context)
    {
        if (m_userAgent == null) {
            m_userAgent = LoginUtil.createUserAgent(context);
        }

        // The task for sending the sign up task
        String url = Data.debugSettings().loginUrl().get();
        // No request method is set explicitly; the request relies on HttpTask's handling of data
        // set through setData.
        m_task = new HttpTask(url, "users");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("Accept", "application/json");
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setAllFields(Context context, String firstName, String lastName, String email, String password, String zipCode, String emailOptIn)
    {

        // Update the task for the parameters
        Map<String, String> params = new HashMap<String, String>();
        // Field names use the user[...] bracket form; the encoder percent-encodes the brackets
        // along with the values.
        params.put("user[first_name]", firstName);
        params.put("user[last_name]", lastName);
        params.put("user[email]", email);
        params.put("user[new_password]", password);
        // The password is also sent as its own confirmation, so the two always match.
        params.put("user[new_password_confirmation]", password);
        // terms is sent as 1 regardless of any input to this method.
        params.put("user[terms]", "1");
        params.put("user[site]", "YPC_Mobile");
        params.put("user[zip_code]", zipCode);
        params.put("email_opt_in", emailOptIn);

        params.put("merge_history", "true");
        params.put("vrid", Data.appSettings().uniqueAppId().get());
        // A new random UUID is generated on every call, so calling setAllFields again produces a
        // different rid.
        params.put("rid", UUID.randomUUID().toString());

        // The partner id comes from a string resource, which is why this method takes a Context.
        params.put("ptid", context.getString(R.string.syndication_partner_id));
        // Here app_id travels inside the form body, not as a request parameter as in the other
        // login tasks.
        params.put("app_id", "MOB");

        m_task.setData(LoginUtil.uriEncodeParams(params).getBytes());
        m_task.setHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public UserNew execute() throws Exception
    {
        try
        {
            // Execute the task getting the new user
            byte[] data = m_task.execute();
            String result = new String(data);

            // The body is decoded with the platform default charset and must be a JSON object for
            // UserNew.parse to receive it.
            return UserNew.parse(new JSONObject(result));
        }

        // Pass the error up
        catch (HttpTaskResponseException e)
        {
            // HTTP errors, such as a server rejection, reach the caller with their response
            // details.
            throw e;
        }

        // Probably a functional error, the sign up details
        // were probably wrong, return null
        catch (Exception e)
        {
            e.printStackTrace();
            // A malformed or unexpected reply is printed and reported as a null user.
            return null;
        }
    }

}
