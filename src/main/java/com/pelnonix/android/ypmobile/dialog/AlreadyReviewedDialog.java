/*
 * Shows a single-button alert telling the user they have already reviewed this business. The
 * pressed button is passed back through setDialogResult.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.androidtablet.ypmobile.R;

public class AlreadyReviewedDialog extends YPDialogFragment implements
		DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage(getActivity().getString(R.string.current_user_already_reviewed_business));

		// LogClickListener.get wraps this fragment, so OK reaches onClick below with which set to
		// BUTTON_POSITIVE.
		b.setPositiveButton("OK", LogClickListener.get(this));

		final Dialog d = b.create();
		// Touches outside the dialog are ignored, so OK or the back key must close it.
		d.setCanceledOnTouchOutside(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return d;
	}

	public void onClick(DialogInterface dialog, int which) {
		setDialogResult(which);
	}
}
