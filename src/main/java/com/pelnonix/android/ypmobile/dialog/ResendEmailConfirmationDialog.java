/*
 * Shows a sign-in notice asking the user to confirm their email, and on Resend sends a new
 * confirmation email in the background. onCreateDialog picks the message and buttons from the
 * session user, and onClick either passes the button id to setDialogResult or starts a ResendTask.
 * That task sends the email on a background thread. It then queues more ResendTask instances on
 * the UI thread, which show a toast and set the activity result to RESULT_OK with the positive
 * button id.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.login.SendConfirmationEmailTask;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class ResendEmailConfirmationDialog
    extends YPDialogFragment
    implements OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        User user = Data.appSession().getUser();
        boolean justCreatedProfile;
        String displayMessage;

        // The welcome title appears unless the launching intent carries hideWelcome set to true; a
        // missing extra counts as false.
        if (!getActivity().getIntent().getBooleanExtra("hideWelcome", false))
        {
            builder.setTitle(UIUtil.getSignInWelcomeMsg(getActivity(), user));
        }

        // With a profile, the profile email is formatted into the message. With no user or no
        // profile, a generic message is used and the Resend button is always offered.
        if (user != null && user.profile != null)
        {
            displayMessage = String.format(getResources().getString(R.string.profile_email_verification), user.profile.email);
            justCreatedProfile = user.profile.isNewUser();
        }
        else
        {
            displayMessage = getActivity().getString(R.string.login_sign_in_confirm_email);
            justCreatedProfile = false;
        }

        builder.setMessage(displayMessage);

        // A newly created profile gets a single OK button in the negative slot, so its click
        // reaches setDialogResult as BUTTON_NEGATIVE and never starts a resend.
        if (justCreatedProfile)
        {
            builder.setNegativeButton("OK", LogClickListener.get((OnClickListener)this));
        }
        else
        {
            builder.setPositiveButton("Resend", LogClickListener.get((OnClickListener)this));
            builder.setNegativeButton("Not Now", LogClickListener.get((OnClickListener)this));
        }

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        // The positive button skips setDialogResult; on this path the result is set on the
        // activity by ResendTask instead.
        if (DialogInterface.BUTTON_POSITIVE == id)
        {
            Tasks.execBG(new ResendTask(getActivity(), ResendTask.RESEND_EMAIL_CONFIRMATION_TASK));
        }
        else
        {
            setDialogResult(id);
        }
    }

    /**
     * One task class does three jobs, chosen by m_id from the constants below, and an id outside
     * them does nothing. For SHOW_TOAST_TASK the first extra argument must be the String to show.
     */
    private class ResendTask
        extends Task<Void>
    {
        static final int FINISH_POSITIVE_TASK = 0;
        static final int RESEND_EMAIL_CONFIRMATION_TASK = 1;
        static final int SHOW_TOAST_TASK = 2;

        private Activity m_activity;
        private int m_id;
        private Object[] m_args;

        public ResendTask(Activity activity, int id, Object... args)
        {
            m_activity = activity;
            m_id = id;
            m_args = args;
        }

        @Override
        public Void execute()
            throws Exception
        {
            // Any exception is printed and swallowed, so execute always returns null and the
            // caller never sees a failure.
            try
            {
                switch (m_id)
                {
                case FINISH_POSITIVE_TASK:
                    runTaskFinishPositive();
                    break;

                case RESEND_EMAIL_CONFIRMATION_TASK:
                    runTaskResendEmailConfirmation();
                    break;

                case SHOW_TOAST_TASK:
                    runTaskShowToast((String)m_args[0]);
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        private void runTaskFinishPositive()
        {
            Intent data = new Intent();

            data.putExtra("id", DialogInterface.BUTTON_POSITIVE);
            m_activity.setResult(Activity.RESULT_OK, data);
        }

        /**
         * Sends the email synchronously on the current background thread, then queues UI work. On
         * success it queues a success toast and the positive result. On failure it queues only an
         * error toast and leaves the activity result unset. With no signed-in user it queues only
         * the positive result.
         */
        private void runTaskResendEmailConfirmation()
        {
            User user = Data.appSession().getUser();

            if (user != null)
            {
                SendConfirmationEmailTask sendTask = new SendConfirmationEmailTask(
                        m_activity);

                sendTask.setOAuthToken(user.accessToken.token);

                try
                {
                    sendTask.execute();
                    Tasks.execUI(new ResendTask(m_activity, SHOW_TOAST_TASK, m_activity.getString(R.string.login_resend_email_success)));
                    Tasks.execUI(new ResendTask(m_activity, FINISH_POSITIVE_TASK));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Tasks.execUI(new ResendTask(m_activity, SHOW_TOAST_TASK, m_activity.getString(R.string.login_resend_email_error)));
                }
            }
            else
            {
                Tasks.execUI(new ResendTask(m_activity, FINISH_POSITIVE_TASK));
            }
        }

        private void runTaskShowToast(String textMessage)
        {
            Toast.makeText(m_activity, textMessage, Toast.LENGTH_LONG).show();
        }
    }
}
