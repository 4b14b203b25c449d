/*
 * Launches ForgotPasswordActivity with the given email as the email_address extra and returns that
 * activity's result through ActivityResultTask, so execute() completes with whatever the activity
 * reports back.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.task.ActivityResultTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.ForgotPasswordActivity;

public class ForgotPasswordTask extends Task<ActivityResultTask.ActivityResult> {
    private ActivityResultTask m_art;

    public ForgotPasswordTask(Context context, String emailAddress) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("email_address", emailAddress);
        m_art = new ActivityResultTask(context);
        m_art.setIntent(intent);
    }

    public ActivityResultTask.ActivityResult execute() throws Exception {
        return m_art.execute();
    }
}
