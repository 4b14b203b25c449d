/*
 * Builds a three-button prompt asking the user to rate the app and passes the pressed button's id
 * to setDialogResult, which it inherits from YPDialogFragment.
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

public class RateTheAppDialog
    extends YPDialogFragment
    implements OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("We hope you're enjoying the YP app. Please take a moment to rate it!");
        // The embedded newline splits each label over two lines. All three buttons share this
        // fragment as listener, wrapped by LogClickListener.get, so onClick tells them apart only
        // by the id.
        builder.setPositiveButton("Rate YP\nNow", LogClickListener.get((OnClickListener)this));
        builder.setNeutralButton("Maybe\nLater", LogClickListener.get((OnClickListener)this));
        builder.setNegativeButton("No\nThanks", LogClickListener.get((OnClickListener)this));

        AlertDialog dialog = builder.create();

        // Touches outside the dialog do not close it, though the back key can still cancel it, and
        // a cancel calls none of the button listeners.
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
