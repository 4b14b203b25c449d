package com.pelnonix.android.ypmobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelnonix.android.ypmobile.fragments.YPDialogFragment;
import com.pelnonix.androidtablet.ypmobile.R;

public class FlagPhotoDialog extends YPDialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated with no parent because the AlertDialog hosts it through setView.
		final View flagPhotoView = getActivity().getLayoutInflater().inflate(R.layout.dialog_flag_photo, null);
		View inappropriate = flagPhotoView.findViewById(R.id.flag_photo_inappropriate);
		inappropriate.setOnClickListener(this);
		View copyright = flagPhotoView.findViewById(R.id.flag_photo_copyright);
		copyright.setOnClickListener(this);
		View cancel = flagPhotoView.findViewById(R.id.flag_photo_cancel);
		cancel.setOnClickListener(this);
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(flagPhotoView);

		final Dialog d = b.create();
		// Touching outside cancels the dialog, and this class sets no result in that case.
		d.setCanceledOnTouchOutside(true);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return d;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		setDialogResult(which);
	}

	@Override
	public void onClick(View v) {
		// The result is the tapped view's id, one of flag_photo_inappropriate,
		// flag_photo_copyright or flag_photo_cancel, not a DialogInterface button constant. The
		// dialog is dismissed after the result is set.
		setDialogResult(v.getId());
		dismiss();
	}
	
}
