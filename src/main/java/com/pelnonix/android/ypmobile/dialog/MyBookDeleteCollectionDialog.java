/*
 * Asks the user to confirm deleting a collection whose name comes from the "category" argument.
 * When the "scope" argument says the collection is public, it adds a warning that shared viewers
 * will lose access. Yes or No is reported through setDialogResult.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class MyBookDeleteCollectionDialog extends YPDialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String category = null;
        // Arguments are optional. Without them, both category and scope stay null.
        if (getArguments() != null) {
            category = getArguments().getString("category");
        }
        String scope = null;
        if (getArguments() != null) {
            scope = getArguments().getString("scope");
        }

        StringBuilder message = new StringBuilder();
        message.append("Are you sure you want to delete this collection?");
        // The check ignores case, so PUBLIC and public both add the warning. A null scope makes
        // equalsIgnoreCase return false, so only the first sentence is shown.
        if ("PUBLIC".equalsIgnoreCase(scope)) {
            message.append(" Anyone you shared it with will no longer be able to view it.");
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setPositiveButton("Yes", LogClickListener.get(this));
        b.setNegativeButton("No", LogClickListener.get(this));
        // The category name is placed inside quotes in the title. For example, Dinner gives the
        // title Delete "Dinner"?.
        b.setTitle("Delete \"" + category + "\"?");
        b.setMessage(message.toString());

        AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setDialogResult(which);
    }
}
