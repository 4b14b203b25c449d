/*
 * Tells the user that adding a note will also save the business, and offers OK or Cancel. The
 * pressed button's which value is reported through setDialogResult.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Window;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class MyBookAddBusinessNoteDialog extends YPDialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpannableStringBuilder msg = new SpannableStringBuilder();
        // The builder holds only this fixed plain text, with no styling spans added.
        msg.append("Adding a note will add this business to mybook.");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setMessage(msg);
        // OK is the positive button and Cancel is the negative one, so BUTTON_POSITIVE means go
        // ahead with adding the note.
        b.setPositiveButton("OK", LogClickListener.get(this));
        b.setNegativeButton("Cancel", LogClickListener.get(this));

        final Dialog d = b.create();
        // Outside touches are ignored, so the user has to answer with a button or the back key.
        d.setCanceledOnTouchOutside(false);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setDialogResult(which);
    }

}
