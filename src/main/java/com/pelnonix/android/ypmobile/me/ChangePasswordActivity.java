/*
 * Lets a signed-in user change their password from a two-field form with Cancel and Save toolbar
 * items. onCreate closes the screen unless the session user is signed in and matches the profile
 * passed in the intent, then wires both fields to onFormTextChanged, which tints Save once both
 * entries are at least six characters long. Save, from the toolbar or the keyboard Done action,
 * validates through isFormError and then either fills the error banner via updateErrors or stores
 * the texts and calls execBG(0). runTask dispatches the codes used with execBG and execUI: 0 sends
 * the update, 1 renders a server error and 2 shows a toast.
 */
package com.pelnonix.android.ypmobile.me;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.UserProfile;
import com.pelnonix.android.ypmobile.enums.FormEditTextType;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.android.ypmobile.task.PasswordUpdateTask;
import com.pelnonix.android.ypmobile.util.FormUtils;
import com.pelnonix.android.ypmobile.view.YPFormPasswordEditTextView;
import com.pelnonix.androidtablet.ypmobile.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends YPContainerActivity implements View.OnClickListener, FormErrorTextListener {

    private TextView m_errorBanner;
    /**
     * Raw error body from a rejected update, set by runTaskUpdateProfile and parsed as JSON by
     * runTaskUpdateErrorUI; while it is null that method hides the banner.
     */
    private String m_errorMessage;
    private UserProfile m_profile;
    private YPFormPasswordEditTextView m_currentPassText;
    private YPFormPasswordEditTextView m_newPassText;
    /**
     * Copies of the field texts taken in onClickSave just before execBG(0), so the update task
     * posts the values that passed validation.
     */
    private String m_newPass;
    private String m_currentPass;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = Data.appSession().getUser();

        // Both early exits report RESULT_CANCELED before any layout is set; the second also
        // refuses a missing profile or one whose userId differs from the signed-in user's.
        if (user == null || !user.isSignedInToYP()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        m_profile = getIntent().getParcelableExtra("profile");

        if (m_profile == null || !user.profile.userId.equals(m_profile.userId)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_change_password);

        m_currentPassText = findViewById(R.id.change_pass_current_pass);
        m_currentPassText.setFormErrorTextListener(this);

        m_newPassText = findViewById(R.id.change_pass_new_pass);
        m_newPassText.setFormErrorTextListener(this);
        m_newPassText.showHelperText(true);
        // Pressing Done on the new-password keyboard acts like the Save item, and returning true
        // consumes the action.
        m_newPassText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSave();
                    return true;
                }
                return false;
            }
        });

        m_errorBanner = (TextView) findViewById(R.id.change_pass_error_banner);
        m_errorBanner.setVisibility(View.GONE);

        // Set last, so any later finish, whether from Cancel or after a successful update, reports
        // RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        SRPLogging.setFilterPageName(0);
        mToolbar = getActionBarToolbar();
        mToolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.PROFILE_EDIT);
        setDualToolBarItemsVisibility();
        // Save starts in the hint color to match an empty form that fails isFormError;
        // onFormTextChanged switches it to white once both fields are valid.
        setDualActionToolBarItemColor(R.id.toolbar_right_menu_item, R.color.common_hint_text_color);
    }

    private void setDualToolBarItemsVisibility() {

        Resources resources = getResources();
        showDualActionToolBarItem(R.id.toolbar_left_menu_item,resources.getString(android.R.string.cancel),this);
        showDualActionToolBarItem(R.id.toolbar_center_title_item,resources.getString(R.string.change_password),this);
        showDualActionToolBarItem(R.id.toolbar_right_menu_item,resources.getString(R.string.save),this);
        showToolbarDefaultItems(false);
    }

    /**
     * Each case catches and prints its own exception, so a failure in one handler does not
     * propagate to the caller. Case 2 expects the toast text as params[0].
     */
    public void runTask(int what, Object... params) {
        switch (what)
        {
            case 0:
                try {
                    runTaskUpdateProfile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    runTaskUpdateErrorUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    runTaskShowToast((String) params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void runTaskShowToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void runTaskUpdateErrorUI() {
        if (m_errorMessage != null) {
            m_errorBanner.setVisibility(View.VISIBLE);

            try {
                JSONObject jsonError = new JSONObject(m_errorMessage);
                String message = jsonError.getString("message");
                // A message containing Unauthorized is replaced with the localized mismatch text,
                // and the current-password field is then flagged as invalid.
                if (message == null || message.contains("Unauthorized"))
                    message = getResources().getString(R.string.password_dont_match);
                m_errorBanner.setText(message);
                m_currentPassText.showCustomError(true, getResources().getString(R.string.error_invalid_password));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            m_errorBanner.setVisibility(View.GONE);
        }
    }

    private void runTaskUpdateProfile() {
        User user = Data.appSession().getUser();

        // Returns without any toast or banner when the session user is missing or no longer signed
        // in to YP.
        if (user == null)
            return;

        if (!user.isSignedInToYP())
            return;

        PasswordUpdateTask task = new PasswordUpdateTask(this);
        task.setAccessToken(user.accessToken);
        task.setPostParams(m_currentPass,m_newPass);

        try {
            // On success a toast is queued and the activity finishes with the RESULT_OK set in
            // onCreate. A server rejection keeps the screen open and routes its error body to the
            // banner, while any other failure only shows a retry toast.
            task.execute();
            execUI(2, "Your password has been updated.");
            finish();
        } catch (HttpTaskResponseException e) {
            m_errorMessage = e.getError();
            execUI(1);
        } catch (Exception e) {
            e.printStackTrace();
            execUI(2, "Your password could not be updated. Please try again.");
        }
    }

    @Override
    public void onFormTextChanged() {
        // mToolbar stays null until onResume has run, so text changes before then skip the
        // tinting.
        if (mToolbar != null) {
            if (!isFormError()) {
                setDualActionToolBarItemColor(R.id.toolbar_right_menu_item, android.R.color.white);
            } else {
                setDualActionToolBarItemColor(R.id.toolbar_right_menu_item, R.color.common_hint_text_color);
            }
        }
        // user has started typing again, remove the error banner
        if (m_errorBanner != null && m_errorBanner.getVisibility() == View.VISIBLE) {
            m_errorBanner.setVisibility(View.GONE);
        }
    }


    /**
     * A field fails when its text is null or shorter than six characters; for example, a
     * 5-character current password with a 10-character new one is an error.
     */
    public boolean isFormError() {
        String currentPass = m_currentPassText.getText();
        String newPass = m_newPassText.getText();
        return (currentPass == null || newPass == null || currentPass.length() < 6 ||
                newPass.length() < 6);
    }

    /**
     * Shows the banner with the base string followed by the name of each failing field and a final
     * period. The combined text goes through FormUtils.replaceLastCommaWithAnd, and each failing
     * field also shows its default error.
     */
    public void updateErrors() {
        String baseErrorString = getResources().getString(R.string.change_password_base_string);
        String currentPass = m_currentPassText.getText();
        String newPass = m_newPassText.getText();

        m_errorBanner.setVisibility(View.VISIBLE);


        StringBuilder sBuilder = new StringBuilder();
        if (TextUtils.isEmpty(currentPass) || currentPass.length() < 6) {
            m_currentPassText.showDefaultError(true);
            FormUtils.appendError(sBuilder, FormEditTextType.PASSWORD_CURRENT.getName());
        }

        if (TextUtils.isEmpty(newPass) || newPass.length() < 6) {
            m_newPassText.showDefaultError(true);
            FormUtils.appendError(sBuilder, FormEditTextType.PASSWORD_NEW.getName());
        }

        String text = sBuilder.append(".").toString();
        m_errorBanner.setText(FormUtils.replaceLastCommaWithAnd(baseErrorString + text, 0));
    }

    private void onClickSave() {
        // The toolbar items are shown again before validation runs.
        setDualToolBarItemsVisibility();
        if (isFormError()) {
            updateErrors();
        } else {
            m_currentPass = m_currentPassText.getText();
            m_newPass = m_newPassText.getText();
            execBG(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Cancel and Save items act here; the center title is registered with this
        // listener too but matches neither branch.
        int id = v.getId();
        if (id == R.id.toolbar_left_menu_item) {
            finish();
        } else if (id == R.id.toolbar_right_menu_item) {
            onClickSave();
        }
    }
}
