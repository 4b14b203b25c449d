/*
 * Shows a frameless full-screen text dialog with a close control and a let us know link. onAttach
 * stores the host activity as mContext, which the link handler later uses to look up the app
 * version and to log the click. The link opens an email app with a feedback address and a subject
 * that includes the version. If no app can handle the email, a toast is shown instead.
 */
package com.pelnonix.android.ypmobile.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.androidtablet.ypmobile.R;

public class FullScreenDialog extends DialogFragment {
  private Context mContext;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_FRAME with the coach dialog style removes the standard frame, so the layout
    // controls the whole look.
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.COACH_DIALOG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the DialogFragment places the returned view itself.
    View v = inflater.inflate(R.layout.full_screen_text, container, false);

    View closeDialog = v.findViewById(R.id.close_dialog);
    closeDialog.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        getDialog().dismiss();
      }
    });

    final View header = v.findViewById(R.id.let_us_know);
    header.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        onClickLetUsKnow();
      }
    });

    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The activity is kept as a Context so the click handler can read the package name and log the
    // click.
    mContext = activity;
  }


  private void onClickLetUsKnow() {
    // The version name is looked up by this app's own package name and then placed in the email
    // subject.
    String version = AppUtil.getVersionName(mContext, mContext.getPackageName());

    String feedbackEmail = getString(R.string.feedback_email);
    // For example, a version name of 4.1 gives a subject that ends in 4.1 for Android.
    String subject = "Feedback from YP " + version + " for Android";

    Intent emailIntent = AppUtil.getEmailIntent(feedbackEmail, subject, null);
    try {
      startActivity(emailIntent);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(
              getContext(),
              R.string.feature_not_available_message, Toast.LENGTH_SHORT)
              .show();
    }
    // The click is logged whether or not an email app was opened.
    SRPLogging.loggingDisclosureLetUsKnowClick(mContext);
  }
}
