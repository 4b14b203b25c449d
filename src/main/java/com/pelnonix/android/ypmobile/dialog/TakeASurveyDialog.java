/*
 * Shows a survey invitation with Take Survey, Remind Me Later and No Thanks buttons. It uses a
 * message from the fragment arguments when one is given and passes the pressed button's id to
 * setDialogResult, which it inherits from YPDialogFragment.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.Window;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class TakeASurveyDialog
    extends YPDialogFragment
    implements OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Falls back to the built-in text when there are no arguments or no message key. A message
        // key mapped to null still wins and yields a null message.
        String msg =
            (args != null && args.containsKey("message"))
            ? args.getString("message")
            : "Please share your app experience with the YP Team by taking this quick survey.";

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(msg);
        // Each newline splits a button label over two lines.
        builder.setPositiveButton("Take\nSurvey", LogClickListener.get((OnClickListener)this));
        builder.setNeutralButton("Remind\nMe Later", LogClickListener.get((OnClickListener)this));
        builder.setNegativeButton("No\nThanks", LogClickListener.get((OnClickListener)this));

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        setDialogResult(id);
    }
}
