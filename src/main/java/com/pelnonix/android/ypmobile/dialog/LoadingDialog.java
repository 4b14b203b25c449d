/*
 * Shows an indeterminate progress dialog that cannot be closed by touching outside it. A dismiss
 * that arrives while the fragment is stopped is put off until the next onStart.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.pelnonix.android.app.BaseDialogFragment;

public class LoadingDialog extends BaseDialogFragment
{
    /**
     * True between onStart and onStop. While it is false, dismiss only marks the request as
     * pending.
     */
    private boolean m_started;
    /**
     * Set when dismiss is called while the fragment is stopped, and cleared when onStart carries
     * out that dismissal.
     */
    private boolean m_dismissQueued;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog pd = new ProgressDialog(getActivity());

        pd.setCanceledOnTouchOutside(false);

        Bundle args = getArguments();
        // Uses the "message" argument if one was given, otherwise the default Loading... text.
        String message = args != null && args.containsKey("message") ? args.getString("message") : "Loading...";

        pd.setMessage(message);
        pd.setIndeterminate(true);

        return pd;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        m_started = true;
        if (m_dismissQueued)
        {
            m_dismissQueued = false;
            // super.dismiss is called directly, which skips the m_started check in the override
            // below.
            super.dismiss();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        m_started = false;
    }

    @Override
    public void dismiss()
    {
        // Dismissing a stopped fragment is deferred, so the dialog closes once the fragment is
        // visible again instead of while it is stopped.
        if (!m_started)
        {
            m_dismissQueued = true;
            return;
        }
        
        super.dismiss();
    }

}
