/*
 * Asks the user to confirm removing a business from Favorites, under the title Remove Listing,
 * with Yes or No buttons. The which value of the pressed button goes back through setDialogResult.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class MyBookDeleteBusinessDialog2 extends YPDialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String category = null;

        Bundle args = getArguments();
        // Arguments are optional. With none, category stays null and the dialog is still built.
        if (args != null) {
            category = args.getString("category");
        }

        StringBuilder message = new StringBuilder();
        message.append("Are you sure you want to remove this business from");
        message.append(" Favorites?");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Remove Listing");
        b.setMessage(message.toString());
        // Yes is the positive button and No is the negative one, so the business is removed only
        // on BUTTON_POSITIVE.
        b.setPositiveButton("Yes", LogClickListener.get(this));
        b.setNegativeButton("No", LogClickListener.get(this));

        AlertDialog d = b.create();
        // No FEATURE_NO_TITLE is requested here, so the Remove Listing title is shown.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setDialogResult(which);
    }
}
