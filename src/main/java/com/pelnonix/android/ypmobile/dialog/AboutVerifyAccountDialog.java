/*
 * Shows a full-screen dialog with the signed-in user's email address and a button that asks for
 * the account verification email to be sent again. Pressing the button runs a ResendTask with id 1
 * in the background. That task sends the request and then queues more ResendTask instances on the
 * UI thread: id 2 shows a toast with the outcome, and id 0 dismisses the dialog. The user and
 * their token are read from the shared app session when the task runs, not when the dialog is
 * built.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnonix.android.app.BaseDialogFragment;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.task.login.SendConfirmationEmailTask;
import com.pelnonix.androidtablet.ypmobile.R;

public class AboutVerifyAccountDialog extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title lets the inflated layout cover the whole screen.
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_about_verify_account, container);

        ImageView btn = (ImageView) view.findViewById(R.id.verify_account_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel image closes the dialog without sending anything.
                getDialog().dismiss();
            }
        });

        TextView eMailText = (TextView) view.findViewById(R.id.email_address);

        // With no user in the session, the email field keeps whatever text the layout gives it.
        if (Data.appSession().getUser() != null) {
            eMailText.setText(Data.appSession().getUser().profile.email);
        }

        Button resendBtn = (Button) view.findViewById(R.id.resend_verification_email_button);
        resendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Id 1 selects the resend step. The activity is captured here so the task can
                // still load strings and show toasts after this handler returns.
                ResendTask resendTask = new ResendTask(getActivity(), 1);
                Tasks.execBG(resendTask);
            }
        });

        // A touch outside the content cancels the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        return view;

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * One task class that runs one step, chosen by an integer id: 0 dismisses the dialog, 1 sends
     * the email again, and 2 shows a toast whose text is in m_args[0]. The resend step queues the
     * other steps as new instances.
     */
    private class ResendTask extends Task<Void> {

        private int m_id;
        /**
         * Extra values for the chosen step. Only id 2 reads them, and it expects a String at index
         * 0.
         */
        private Object[] m_args;
        private Activity m_activity;

        public ResendTask(Activity activity, int id, Object... args) {
            m_activity = activity;
            m_id = id;
            m_args = args;
        }

        @Override
        public Void execute() throws Exception {

            try {

                // An id outside 0 to 2 matches no case, so the task does nothing and returns null.
                switch (m_id) {

                    case 0:
                        runTaskFinishPositive();
                        break;

                    case 1:
                        runTaskResendEmailConfirmation();
                        break;

                    case 2:
                        String toastMsg = (String) m_args[0];
                        runTaskShowToast(toastMsg);
                        break;
                }

            } catch (Exception e) {
                // Any exception from a step is printed and swallowed, so the task still finishes
                // with a null result.
                e.printStackTrace();
            }

            return null;
        }


        private void runTaskFinishPositive() {
                getDialog().dismiss();
        }

        private void runTaskResendEmailConfirmation() {

            User user = Data.appSession().getUser();
            String toastText ;

            if (user != null) {
                SendConfirmationEmailTask sendConfirmationTask = new SendConfirmationEmailTask(getActivity());
                // The request is authorized with the current user's access token. execute() runs
                // on this thread, so the toast is only queued after the request finishes or fails.
                sendConfirmationTask.setOAuthToken(user.accessToken.token);

                try {
                    sendConfirmationTask.execute();
                    toastText = m_activity.getString(R.string.login_resend_email_success);
                    Tasks.execUI(new ResendTask(m_activity, 2, toastText));
                    // On success the toast is queued first and the dismissal after it, so the
                    // message is still shown once the dialog closes.
                    Tasks.execUI(new ResendTask(m_activity, 0));

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure only the error toast is queued, so the dialog stays open and the
                    // user can press resend again.
                    toastText = m_activity.getString(R.string.login_resend_email_error);
                    Tasks.execUI(new ResendTask(m_activity, 2, toastText));
                }
            } else {
                // With no signed-in user, nothing is sent and the dialog is dismissed without a
                // toast.
                Tasks.execUI(new ResendTask(m_activity, 0));
            }
        }

        private void runTaskShowToast(String toastText) {
            Toast.makeText(m_activity, toastText, Toast.LENGTH_LONG).show();
        }

    }


}
