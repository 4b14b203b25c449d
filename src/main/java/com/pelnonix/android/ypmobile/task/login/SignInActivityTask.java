package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.SignInIntent;

/**
 * Launches the sign-in screen, then returns whatever user the app session holds.
 */
public class SignInActivityTask extends Task<User> {

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private ActivityResultTask m_art;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public SignInActivityTask(Context context)
    {
        SignInIntent intent = new SignInIntent(context);

        m_art = new ActivityResultTask(context);
        m_art.setIntent(intent);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        // Nothing important is in the return code
        m_art.execute();

        // Use the singleton app session to return the user, which should have been
        // directly updated by the sign-in activity
        User user = Data.appSession().getUser();
        // Unlike the join and opt-in tasks, exceptions from the activity or the session are not
        // caught and reach the caller.
        return user;
    }

}
