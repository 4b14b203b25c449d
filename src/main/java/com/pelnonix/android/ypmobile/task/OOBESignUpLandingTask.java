/*
 * Shows the sign-up options screen and returns what that activity reports back, through an
 * ActivityResultTask built in the constructor.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.intent.SignUpOptionsIntent;

public class OOBESignUpLandingTask extends Task<ActivityResultTask.ActivityResult> {

    private final ActivityResultTask m_art;

    public OOBESignUpLandingTask(Context context) {
        m_art = new ActivityResultTask(context);
        m_art.setIntent(new SignUpOptionsIntent(context));
    }

    @Override
    public ActivityResultTask.ActivityResult execute() throws Exception {
        ActivityResultTask.ActivityResult result = null;
        // Any exception from the activity round trip is swallowed, so callers get null instead of
        // an error when no result comes back and must check for it.
        try {
            result = m_art.execute();
        } catch (Exception e) {
            // no result available, do nothing
        }

        return result;
    }
}
