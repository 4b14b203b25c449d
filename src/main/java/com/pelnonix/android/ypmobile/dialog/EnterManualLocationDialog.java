/*
 * Tells the user to enter a location and offers a single OK button. The button's which value is
 * reported through setDialogResult.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

public class EnterManualLocationDialog extends YPDialogFragment implements
		DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage("Please enter a location.");
		// OK is the only button, so onClick receives BUTTON_POSITIVE when the user presses it.
		b.setPositiveButton("OK", LogClickListener.get(this));

		final Dialog d = b.create();
		// Outside touches do not close the dialog, so the user has to acknowledge the message.
		d.setCanceledOnTouchOutside(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return d;
	}

	public void onClick(DialogInterface dialog, int which) {
		setDialogResult(which);
	}
}
