/*
 * Asks whether to keep editing a review that is being cancelled or to throw the work away. The
 * button the user pressed is handed to the caller through setDialogResult.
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

public class CancelReviewDialog extends YPDialogFragment implements DialogInterface.OnClickListener {

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage(getActivity().getResources().getString(R.string.review_canceled));
		// Keep working is the positive button and lose my work is the negative one. The caller
		// tells them apart by the which value passed to onClick.
		b.setPositiveButton(getActivity().getResources().getString(R.string.keep_working), LogClickListener.get(this));
		b.setNegativeButton(getActivity().getResources().getString(R.string.lose_my_work), LogClickListener.get(this));
		

		final Dialog d = b.create();
		// Outside touches do not close the dialog, so the user has to pick one of the two answers.
		d.setCanceledOnTouchOutside(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return d;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		setDialogResult(which);
	}
	
}
