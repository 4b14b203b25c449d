/*
 * Collects a first and last name for a signed-in user and posts them with ProfileUpdateTask. The
 * user arrives as the parcelable user extra, and the continue button is enabled only while both
 * fields are non-empty. The click queues TASK_UPDATE_PROFILE, whose updated profile is returned in
 * EditProfileResultIntent with RESULT_OK before the finish task runs.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.intent.EditProfileResultIntent;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.ProfileUpdateTask;
import com.pelnonix.android.ypmobile.view.YPEditTextView;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.HashMap;

public class SignInAddNameActivity extends YPContainerActivity implements View.OnClickListener, TextWatcher {

    User m_user;

    private static final int TASK_FINISH_ACTIVITY = 0;
    private static final int TASK_UPDATE_PROFILE = 1;

    private YPEditTextView m_firstNameEdit;
    private YPEditTextView m_lastNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_add_name);
        // m_user must carry an access token and a profile with a userId, because
        // runTaskUpdateProfile reads both.
        m_user = getIntent().getParcelableExtra("user");

        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        m_firstNameEdit = (YPEditTextView)findViewById(R.id.sign_in_add_name_first);
        m_firstNameEdit.addTextChangedListener(this);

        m_lastNameEdit = (YPEditTextView)findViewById(R.id.sign_in_add_name_last);
        m_lastNameEdit.addTextChangedListener(this);

        // Set first, so leaving before a successful update reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActionBarToolbar().setTitle(getString(R.string.sign_in));
        enableToolbarBackButton();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.sign_in_add_name_continue_btn) {
            onClickContinueButton();
        }
    }

    private void onClickContinueButton() {
        String first = m_firstNameEdit.getText().toString();
        String last = m_lastNameEdit.getText().toString();
        // Checked again here although afterTextChanged disables the button, so an empty name never
        // reaches the update task.
        if(first.length() > 0 && last.length() > 0) {
            execBG(TASK_UPDATE_PROFILE, first, last);
        }
        else {
            showMessageDialog(getString(R.string.login_add_name_error));
        }
    }

    @Override
    public void runTask(int taskId, Object ... params) {
        switch(taskId) {
            case TASK_FINISH_ACTIVITY:
                runTaskFinishActivity();
                break;

            case TASK_UPDATE_PROFILE:
                runTaskUpdateProfile((String)params[0], (String)params[1]);
                break;
        }
    }

    private void runTaskFinishActivity() {
        finish();
    }

    private void runTaskUpdateProfile(String firstName, String lastName) {
        ProfileUpdateTask task = new ProfileUpdateTask(this);
        // The token and user id come from the user passed in the intent; the post keys use the
        // user[...] form.
        task.setAccessToken(m_user.accessToken);
        task.setUserId(m_user.profile.userId);

        HashMap<String, String> params = new HashMap<>();
        params.put("user[first_name]", firstName);
        params.put("user[last_name]", lastName);

        task.setPostParams(params);

        try {
            showLoadingDialog();
            // A failed update shows the error dialog and keeps the screen open, with
            // RESULT_CANCELED still set.
            UserProfile profile = task.execute();

            hideLoadingDialog();

            EditProfileResultIntent finishIntent = new EditProfileResultIntent();
            finishIntent.setUserProfile(profile);
            // SignInActivity.onActivityResult reads the profile extra from this result.
            setResult(RESULT_OK, finishIntent);

            execUI(TASK_FINISH_ACTIVITY);
        } catch(Exception e) {
            e.printStackTrace();

            hideLoadingDialog();
            showMessageDialog(getString(R.string.login_add_name_error));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields register this watcher, so it runs after an edit in either one. Example:
        // first name "Ann" with an empty last name disables continue, and typing one letter of the
        // last name enables it.
        Editable firstName = m_firstNameEdit.getText();
        Editable lastName = m_lastNameEdit.getText();
        if (firstName.length() > 0 && lastName.length() > 0) {
            findViewById(R.id.sign_in_add_name_continue_btn).setEnabled(true);
        } else {
            findViewById(R.id.sign_in_add_name_continue_btn).setEnabled(false);
        }
    }
}
