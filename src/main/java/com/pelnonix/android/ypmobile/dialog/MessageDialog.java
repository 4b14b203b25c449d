/*
 * Shows an alert with an optional title, an optional message and one button. The setters store
 * their values in the argument bundle, and onCreateDialog reads them back from it. Because the
 * values live in the arguments rather than in fields, they are still there when the fragment is
 * created again.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.pelnonix.android.app.BaseDialogFragment;

public class MessageDialog extends BaseDialogFragment {

    public MessageDialog() {
        // The bundle is created here, so the setters never find the arguments null.
        setArguments(new Bundle());
    }

    public void setTitle(String title) {
        getArguments().putString("title", title);
    }

    public void setMessage(String message) {
        getArguments().putString("message", message);
    }

    public void setOkButton(String ok) {
        getArguments().putString("ok", ok);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");
        // With no "ok" value, the button text falls back to OK.
        String ok = args.getString("ok", "OK");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        // A title or message that was never set stays off the dialog instead of being shown as
        // empty.
        if (title != null) {
            b.setTitle(title);
        }
        if (message != null) {
            b.setMessage(message);
        }
        // With a null listener, the button only closes the dialog.
        b.setPositiveButton(ok, null);

        final Dialog d = b.create();
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

}
