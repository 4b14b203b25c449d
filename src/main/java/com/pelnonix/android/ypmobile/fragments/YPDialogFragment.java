/*
 * Dialog base that hands the picked index to the host activity as the "id" extra with RESULT_OK,
 * and finishes the host whenever the dialog is dismissed.
 */
package com.pelnonix.android.ypmobile.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelnonix.android.app.BaseDialogFragment;

/**
 * Base Dialog Fragment
 */
public class YPDialogFragment extends BaseDialogFragment {

	/**
	 * set selected dialog values to compare in the activity
	 */
	public void setDialogResult(int selectedIndex) {
		Intent iResult = new Intent();
		iResult.putExtra("id", selectedIndex);
		getActivity().setResult(Activity.RESULT_OK, iResult);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		Activity parent = getActivity();
        // The dialog can be dismissed after it has detached, when there is no activity.
        if (parent != null) {
            parent.finish();
        }
	}
}
