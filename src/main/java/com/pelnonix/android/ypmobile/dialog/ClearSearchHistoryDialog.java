package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.android.ypmobile.log.LogClickListener;

/**
 * Yes/No confirmation before the saved search history is cleared.
 */
public class ClearSearchHistoryDialog extends YPDialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage("Are you sure you want to clear your search history?");
		b.setPositiveButton("Yes", LogClickListener.get(this));
		b.setNegativeButton("No", LogClickListener.get(this));

		final Dialog d = b.create();
		// Only a button closes the dialog, so the answer always comes from one.
		d.setCanceledOnTouchOutside(false);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return d;
	}

	/**
	 * Reports BUTTON_POSITIVE for Yes and BUTTON_NEGATIVE for No.
	 */
	public void onClick(DialogInterface dialog, int which) {
		setDialogResult(which);
	}
}
