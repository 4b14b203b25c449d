/*
 * Loads a user profile with an app AccessToken that is already known and wraps both in a User.
 * setAccessToken stores the token and passes it to the inner UserProfileTask, so it must run
 * before execute. execute runs the profile request and returns null when the profile is missing or
 * the request throws.
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.AccessToken;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.task.UserProfileTask;

public class UserFromGraphUserAndAccessTokenTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private UserProfileTask m_task;
    /**
     * Kept because User.create needs the same token that the profile request used.
     */
    private AccessToken m_accessToken;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public UserFromGraphUserAndAccessTokenTask(Context context)
    {
        m_task = new UserProfileTask(context);
    }

    //----------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------

    public void setAccessToken(AccessToken accessToken)
    {
        // The field and the inner task are updated together, so the user is always built with the
        // token that loaded its profile.
        m_accessToken = accessToken;
        m_task.setAccessToken(m_accessToken);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        try {
            UserProfile profile = m_task.execute();
            // A null profile or a printed exception both end at the final return null.
            if (profile != null) {
                return User.create(m_accessToken, profile);
            }
        } catch ( Exception e ) { e.printStackTrace(); }
        return null;
    }

}
