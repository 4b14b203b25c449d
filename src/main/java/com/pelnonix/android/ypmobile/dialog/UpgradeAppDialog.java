/*
 * Offers an app upgrade with Go and Not now buttons and passes the pressed button's id to
 * setDialogResult, which it inherits from YPDialogFragment. It takes no other action itself.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class UpgradeAppDialog
    extends YPDialogFragment
    implements OnClickListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String msg = "Please update to the current version of our app to get the latest features and improvements.";

        builder.setMessage(msg);
        builder.setPositiveButton("Go", LogClickListener.get((OnClickListener)this));
        builder.setNegativeButton("Not now", LogClickListener.get((OnClickListener)this));

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        // Unlike the untitled sibling dialogs, this one keeps its title bar and sets the title on
        // the built dialog rather than through the builder.
        dialog.setTitle("App Upgrade Available");

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        setDialogResult(id);
    }
}
