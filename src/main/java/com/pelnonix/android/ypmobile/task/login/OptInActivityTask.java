package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.OptInIntent;

/**
 * Launches the opt-in screen, then returns whatever user the app session holds.
 */
public class OptInActivityTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private final ActivityResultTask m_art;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public OptInActivityTask(Context context)
    {
        OptInIntent intent = new OptInIntent(context);

        m_art = new ActivityResultTask(context);
        m_art.setIntent(intent);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        // The session user is returned even when the opt-in was dismissed. Any exception yields
        // null.
        try {
            // Nothing important is in the return code
            m_art.execute();

            // Use the singleton app session to return the user, which should have been
            // directly updated by the opt-in activity
            return Data.appSession().getUser();

        } catch (Exception e) {
            return null;
        }
    }


}
