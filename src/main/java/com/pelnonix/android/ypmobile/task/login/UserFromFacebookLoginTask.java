/*
 * Completes a Facebook login by turning a Facebook SDK token into the app's token and user, then
 * logging an analytics event and optionally greeting the user. setFBAccessToken must run before
 * execute. execute chains AccessTokenFromGraphUserTask with UserFromGraphUserAndAccessTokenTask
 * and sends Log.admsClick with an event string that depends on m_newUserSignUp. If the context is
 * an Activity, it posts a welcome toast on the UI thread. Every exception is swallowed, so the
 * result is the user or null.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.util.UIUtil;

public class UserFromFacebookLoginTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private Context m_context;
    private boolean m_showToast;
    /**
     * If this is still null when execute runs, getToken throws, the catch absorbs it, and the task
     * returns null.
     */
    private AccessToken mFBAccessToken;
    boolean m_newUserSignUp;
    /**
     * A field rather than a local because the toast Runnable reads it. Since it is never cleared,
     * a second execute whose token step fails returns the previous user.
     */
    private User user;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public UserFromFacebookLoginTask(Context context, boolean showToast, boolean newUserSignUp)
    {
        m_context = context;
        m_showToast = showToast;
        m_newUserSignUp = newUserSignUp;
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------
    public void setFBAccessToken(AccessToken accessToken)
    {
        mFBAccessToken = accessToken;
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        try {
            AccessTokenFromGraphUserTask atTask = new AccessTokenFromGraphUserTask(m_context);
            atTask.setFBAccessToken(mFBAccessToken.getToken());
            com.pelnonix.android.ypmobile.data.AccessToken yp_access_token = atTask.execute();

            // A null token means the exchange failed; it was already printed inside
            // AccessTokenFromGraphUserTask.
            if (yp_access_token != null) {
                UserFromGraphUserAndAccessTokenTask userTask = new UserFromGraphUserAndAccessTokenTask(m_context);
                userTask.setAccessToken(yp_access_token);
                user = userTask.execute();

                Bundle params = new Bundle();
                if (m_newUserSignUp) {
                    // The event list for a new sign-up differs from the one for a returning
                    // sign-in.
                    params.putString("events", "event28,event38"/*SIGNUP*/);
                } else {
                    params.putString("events", "event70"/*INTERNAL SIGNIN*/);
                }

                // Logged whenever a token was obtained, even if the profile step then returned
                // null.
                Log.admsClick(m_context, params);

                // The toast needs a loaded profile, showToast true, and an Activity context,
                // because runOnUiThread exists only on Activity.
                if (user != null && user.profile != null && m_showToast && m_context instanceof Activity) { //Show a toast if we got the user details from FB
                    ((Activity) m_context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(m_context, UIUtil.getSignInWelcomeMsg(m_context, user), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        } catch ( Exception e ) { }

        // Null if any step failed or threw.
        return user;
    }

}
