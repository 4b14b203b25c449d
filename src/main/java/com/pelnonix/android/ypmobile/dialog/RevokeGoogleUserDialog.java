/*
 * Asks the user to confirm disconnecting their account from their Google account and passes the
 * pressed Yes or No button id to setDialogResult, which it inherits from YPDialogFragment. The
 * dialog itself does not disconnect anything.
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

public class RevokeGoogleUserDialog
    extends YPDialogFragment
    implements OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Are you sure you want to disconnect your YP Account from your Google account?");
        builder.setPositiveButton("Yes", LogClickListener.get((OnClickListener)this));
        builder.setNegativeButton("No", LogClickListener.get((OnClickListener)this));

        AlertDialog dialog = builder.create();

        // Outside touches cannot dismiss the dialog, so the choice comes from a button or from a
        // back-key cancel, which reports no button.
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
