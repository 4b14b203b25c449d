/*
 * Runs the join-landing screen as a blocking task and then reports the user held in the app
 * session. Both constructors build a JoinLandingIntent, and one of them first tags it with a
 * launch origin. They share setResultTasks to wrap the intent in an ActivityResultTask. execute
 * ignores the activity's result code and reads the user from Data.appSession().
 */
package com.pelnonix.android.ypmobile.task.login;

import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.intent.JoinLandingIntent;

public class JoinLandingActivityTask extends Task<User>
{

    //----------------------------------------------------------------
    // Members
    //----------------------------------------------------------------

    private ActivityResultTask m_art;

    //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------

    public JoinLandingActivityTask(Context context) {
        // No launch origin is added, so the intent carries only its defaults.
        setResultTasks(new JoinLandingIntent(context),context);
    }

    /**
     * launchFrom is recorded on the intent through addLaunchFrom before it is wrapped.
     */
    public JoinLandingActivityTask(Context context, int launchFrom) {
        JoinLandingIntent intent = new JoinLandingIntent(context);
        intent.addLaunchFrom(launchFrom);
        setResultTasks(intent,context);
    }

    /**
     * Sets m_art; each constructor must call this, otherwise execute fails on a null field and
     * returns null.
     */
    private void setResultTasks(JoinLandingIntent intent, Context context) {
        m_art = new ActivityResultTask(context);
        m_art.setIntent(intent);
    }

    //----------------------------------------------------------------
    // Overridden Methods
    //----------------------------------------------------------------

    @Override
    public User execute() throws Exception
    {
        // The activity's result is not inspected, so a cancelled screen still returns whatever
        // user the session already holds, which may be null.
        try {
            // Nothing important is in the return code
            m_art.execute();

            // Use the singleton app session to return the user, which should have been
            // directly updated by the join activity
            return Data.appSession().getUser();

        } catch (Exception e) {
            // Any exception from the activity task or the session lookup becomes a null user.
            return null;
        }
    }

}
