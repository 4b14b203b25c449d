/*
 * Tells the user that a quick search for the given term already exists, with a single OK button.
 * The button's which value is reported through setDialogResult.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class QuickSearchDuplicateDialog extends YPDialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This line needs arguments to be set. For example, a term of pizza gives the message You
        // already have a quick search for "pizza".
        String term = getArguments().getString("term");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle("Duplicate!");
        b.setMessage("You already have a quick search for \"" + term + "\".");
        // OK is a neutral button, so onClick receives BUTTON_NEUTRAL rather than BUTTON_POSITIVE.
        b.setNeutralButton("OK", LogClickListener.get(this));

        Dialog d = b.create();
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setDialogResult(which);
    }
}
