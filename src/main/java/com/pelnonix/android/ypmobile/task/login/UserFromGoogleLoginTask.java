/*
 * Completes a Google login by exchanging the Google token for the app's AccessToken, loading the
 * profile, and building a User that also carries the Google account name. Both setters must run
 * before execute. After the exchange, execute logs a sign-up or sign-in analytics event and posts
 * a welcome toast on the UI thread when the context is an Activity and a profile was loaded. All
 * exceptions are printed and swallowed, so the caller receives the user or null.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.UserProfileTask;
import com.pelnonix.android.ypmobile.util.UIUtil;

public class UserFromGoogleLoginTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private Context m_context;
    private String mGoogleAccessToken;
    /**
     * Copied onto the created user as googleUserName; null if the setter was never called.
     */
    private String mGoogleAccountName;
    private boolean m_newUserSignUp;
    private User mUser;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public UserFromGoogleLoginTask(Context context, boolean newUserSignUp)
    {
        m_context = context;
        m_newUserSignUp = newUserSignUp;
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------
    public void setGoogleAccessToken(String accessToken)
    {
        mGoogleAccessToken = accessToken;
    }

    public void setGoogleAccountName(String name)
    {
        mGoogleAccountName = name;
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        try {
            AccessTokenFromGoogleUserTask atTask = new AccessTokenFromGoogleUserTask(m_context);
            atTask.setAccessToken(mGoogleAccessToken);
            // AccessTokenFromGoogleUserTask throws rather than returning null on failure, so a
            // failed exchange usually jumps straight to the catch and skips the analytics call.
            AccessToken yp_access_token = atTask.execute();

            if (yp_access_token != null) {
                UserProfileTask profileTask = new UserProfileTask(m_context);
                profileTask.setAccessToken(yp_access_token);
                UserProfile profile = profileTask.execute();

                // A null profile leaves mUser unset, and the method returns null or a user from an
                // earlier run.
                if (profile != null) {
                    mUser = User.create(yp_access_token, profile);
                    mUser.googleUserName = mGoogleAccountName;
                }
            }

            // Reached whenever the exchange did not throw, even if no user was built, so the event
            // is logged without a successful profile.
            Bundle params = new Bundle();
            if (m_newUserSignUp) {
                params.putString("events", "event28,event75"/*SIGNUP*/);
            } else {
                params.putString("events", "event70"/*INTERNAL SIGNIN*/);
            }

            Log.admsClick(m_context, params);

            // Unlike the Facebook task, there is no showToast flag; an Activity context and a
            // loaded profile are enough.
            if (mUser != null && mUser.profile != null && m_context instanceof Activity) { //Show a toast if we got the user details from Google+
                ((Activity) m_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(m_context, UIUtil.getSignInWelcomeMsg(m_context, mUser), Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch ( Exception e ) { e.printStackTrace(); }
        // mUser is a field so the Runnable can read it after execute has returned.
        return mUser;
    }

}
