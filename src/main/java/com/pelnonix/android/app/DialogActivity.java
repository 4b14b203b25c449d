package com.pelnonix.android.app;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the DialogFragment named by the "name" extra, with the "args" extra as its arguments.
 * The dialog sets this activity's result and finishes it when dismissed; the flags DialogTask
 * puts on the intent are read by the dialog through getActivity().getIntent().
 */
public class DialogActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the dialog that is already showing.
        if (savedInstanceState != null) return;
        try {
            DialogFragment dialog = (DialogFragment) Class.forName(
                    getIntent().getStringExtra("name")).newInstance();
            Bundle args = getIntent().getBundleExtra("args");
            // Without "args" a dialog keeps the arguments its constructor set, if any.
            if (args != null) dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            // An unknown or unusable name shows nothing; the caller gets no result.
            e.printStackTrace();
            finish();
        }
    }
}
