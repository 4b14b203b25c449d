package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.JoinIntent;

/**
 * Launches the join screen, then returns whatever user the app session holds.
 */
public class JoinActivityTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private final ActivityResultTask m_art;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public JoinActivityTask(Context context)
    {
        JoinIntent intent = new JoinIntent(context);

        m_art = new ActivityResultTask(context);
        m_art.setIntent(intent);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        // The session user is returned even if the join was cancelled, so a non-null result does
        // not prove a join happened. Any exception yields null.
        try {
            // Nothing important is in the return code
            m_art.execute();
            
            // Use the singleton app session to return the user, which should have been
            // directly updated by the join activity
            return Data.appSession().getUser();

        } catch (Exception e) {
            return null;
        }
    }


}
