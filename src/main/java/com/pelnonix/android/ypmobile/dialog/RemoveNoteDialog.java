/*
 * Asks the user to confirm removing a note with Yes and No buttons and passes the pressed button's
 * id (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) to setDialogResult, which it inherits
 * from YPDialogFragment.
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

public class RemoveNoteDialog
    extends YPDialogFragment
    implements OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Are you sure you want to remove this note?");
        builder.setPositiveButton("Yes", LogClickListener.get((OnClickListener)this));
        builder.setNegativeButton("No", LogClickListener.get((OnClickListener)this));

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        // Requesting no title works here because the window content is only set up when the dialog
        // is shown, after this call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        setDialogResult(id);
    }
}
