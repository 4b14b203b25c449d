/*
 * Runs a sign-up form that validates first name, last name, ZIP code, email and password as the
 * user types, then creates an account and signs in with the same credentials. Field listeners call
 * onFormTextChanged, which recolours the submit button from isFormError. Submitting, by button or
 * the keyboard Done action, goes through onClickSignUp, which either fills the top error bar or
 * hands the five values to a background task by TASK_YP_SIGNUP. runTask dispatches on that id;
 * sign-up then sign-in run in sequence, and results come back by execUI as TASK_FINISH or
 * TASK_SHOW_ERROR.
 */
package com.pelnonix.android.ypmobile;

import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.JSONUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.enums.FormEditTextType;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.login.UserFromEmailAndPasswordTask;
import com.pelnonix.android.ypmobile.task.login.UserFromSignUpTask;
import com.pelnonix.android.ypmobile.util.FormUtils;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.YPFormEditTextView;
import com.pelnonix.android.ypmobile.view.YPFormPasswordEditTextView;
import com.pelnonix.androidtablet.ypmobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends YPContainerActivity implements View.OnClickListener, FormErrorTextListener {

    /**
     * Task ids passed to execBG and execUI and matched in runTask; each id must have a case there
     * or the request is silently dropped.
     */
    private static final int TASK_FINISH = 0;
    private static final int TASK_YP_SIGNUP = 1;
    private static final int TASK_SHOW_ERROR = 2;

    private YPFormEditTextView mFirstNameEditText;
    private YPFormEditTextView mLastNameEditText;
    private YPFormEditTextView mZipCodeEditText;
    private YPFormEditTextView mEmailEditText;
    private YPFormPasswordEditTextView mPasswordEditText;
    private Button mSubmitButton;

    /**
     * Banner at the top of the form for both validation messages and server errors; it stays
     * hidden until a submit fails.
     */
    private TextView mTopFormErrorBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelnonix.androidtablet.ypmobile.R.layout.activity_join_back);
        // Every view under the decor view gets the logging click listener; the field lookups below
        // come after setContentView so they find the inflated views.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        mTopFormErrorBar = (TextView) findViewById(com.pelnonix.androidtablet.ypmobile.R
                .id.join_show_form_error);

        mFirstNameEditText = (YPFormEditTextView) findViewById(com.pelnonix.androidtablet.ypmobile.R
                .id.join_back_firstname_edit);
        mFirstNameEditText.setFormErrorTextListener(this);

        mLastNameEditText = (YPFormEditTextView) findViewById(com.pelnonix.androidtablet.ypmobile.R
                .id.join_back_lastname_edit);
        mLastNameEditText.setFormErrorTextListener(this);

        mZipCodeEditText = (YPFormEditTextView) findViewById(com.pelnonix.androidtablet.ypmobile.R
                .id.join_back_zipcode_edit);
        mZipCodeEditText.setFormErrorTextListener(this);
        // ZIP is limited to five numeric characters, which matches the five-character minimum
        // enforced in isFormError.
        mZipCodeEditText.setTextInputType(InputType.TYPE_CLASS_NUMBER);
        mZipCodeEditText.setTextMaxCharacters(5);

        mEmailEditText = (YPFormEditTextView) findViewById(com.pelnonix.androidtablet.ypmobile.R
                .id.join_back_email_edit);
        mEmailEditText.setFormErrorTextListener(this);
        mEmailEditText.setTextInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        mPasswordEditText = (YPFormPasswordEditTextView) findViewById(com.pelnonix
                .androidtablet.ypmobile.R.id.join_back_password_edit);
        mPasswordEditText.setFormErrorTextListener(this);
        mPasswordEditText.showHelperText(true);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning true consumes it, while other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSignUp();
                    return true;
                }
                return false;
            }
        });

        mSubmitButton = (Button) findViewById(com.pelnonix.androidtablet.ypmobile.R.id
                .join_back_now_btn);

        TextView tv = (TextView) findViewById(com.pelnonix.androidtablet.ypmobile.R.id
                .join_back_tos);
        SpannableStringBuilder tos = new SpannableStringBuilder();
        // The span offsets below are fixed character positions in this exact text: the prefix is
        // 35 characters, so "Terms of Service" (16) spans 35–51, " and " covers 51–56 and "Privacy
        // Policy" (14) spans 56–70. Editing any of the wording means recomputing these offsets.
        tos.append(String.format("%s%s and %s.", "By joining YP.com you agree to our ",
                "Terms of Service", "Privacy Policy"));
        // m_cspTOS and m_cspPrivacy are field initializers, so they already exist when onCreate
        // runs.
        tos.setSpan(m_cspTOS, 35, 51, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tos.setSpan(new ForegroundColorSpan(0xff067AB4), 35, 51,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tos.setSpan(m_cspPrivacy, 56, 70, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tos.setSpan(new ForegroundColorSpan(0xff067AB4), 56, 70,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(tos);
        // Without LinkMovementMethod the ClickableSpans are drawn but taps on them are not
        // delivered.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        setUpToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The visible title comes from the custom toolbar view added in setUpToolbar, so the
        // toolbar's own title is cleared on each resume.
        getActionBarToolbar().setTitle(null);
    }

    /**
     * Inflates the shared toolbar layout with no parent, sets up its back and cancel controls and
     * title, then attaches it to the action bar container.
     */
    private void setUpToolbar() {
        ViewGroup vgActionBarToolbar = getActionBarToolbar();
        View actionbarToolbar = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);
        enableToolbarNavBackButton(true, actionbarToolbar);
        resizeNavigationButton(actionbarToolbar.findViewById(R.id.nav_cancel));
        reformToolbarTitle(getString(R.string.sign_up_with_email), actionbarToolbar, false);
        vgActionBarToolbar.addView(actionbarToolbar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_back_now_btn:
                onClickSignUp();
                break;
        }
    }

    /**
     * Called by each field's error-text listener; the button shows gray while any check fails and
     * yellow once all pass. The error bar is hidden only on a fully valid form, so a stale message
     * stays until every field is fixed.
     */
    @Override
    public void onFormTextChanged() {
        if (isFormError()) {
            mSubmitButton.setBackgroundResource(R.drawable.btn_login_lightgray_48x);
        } else {
            mSubmitButton.setBackgroundResource(R.drawable.btn_login_yellow);
            if (mTopFormErrorBar != null && mTopFormErrorBar.getVisibility() == View.VISIBLE) {
                mTopFormErrorBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks fields in order and stops at the first failure. Names only need to be non-empty, so
     * whitespace passes. ZIP "1234" fails on length and "12a45" fails on the letter, while a null
     * ZIP or password counts as valid. A password like "abc12" (5 after trim) fails.
     */
    private boolean isFormError() {
        String sFirstName = mFirstNameEditText.getText();
        String sLastName = mLastNameEditText.getText();
        String sZipCode = mZipCodeEditText.getText();
        String sEmail = mEmailEditText.getText();
        String sPassword = mPasswordEditText.getText();

        boolean bError = (TextUtils.isEmpty(sFirstName) || TextUtils.isEmpty(sLastName));

        if (!bError) {
            bError = sZipCode != null && (sZipCode.trim().length() < 5 || sZipCode
                    .matches(".*[a-zA-Z]+.*"));
        }

        if (!bError) {
            bError = TextUtils.isEmpty(sEmail) || !UIUtil.isEMailValid(sEmail);
        }

        if (!bError) {
            bError = sPassword != null && sPassword.trim().length() < 6;
        }

        return bError;
    }

    /**
     * Re-runs the same checks as isFormError but without stopping, marking every bad field and
     * listing them all. The conditions must stay identical to isFormError, or a submit could show
     * the bar with no field listed. For example, a missing first name and a ZIP of "123" give two
     * appended names, iErrorCount 2, then a trailing "." before replaceLastCommaWithAnd joins
     * them.
     */
    public void updateErrors() {
        String sSignUpInfoErrorString = getResources().getString(R.string.join_error_base_text);
        String sFirstName = mFirstNameEditText.getText();
        String sLastName = mLastNameEditText.getText();
        String sZipCode = mZipCodeEditText.getText();
        String sEmail = mEmailEditText.getText();
        String sPassword = mPasswordEditText.getText();

        // The bar is made visible before the checks, so it shows even when every condition below
        // passes.
        mTopFormErrorBar.setVisibility(View.VISIBLE);
        int iErrorCount = 0;
        StringBuilder sbErrorBuilder = new StringBuilder();
        if (TextUtils.isEmpty(sFirstName)) {
            mFirstNameEditText.showDefaultError(true);
            FormUtils.appendError(sbErrorBuilder, FormEditTextType.FIRST_NAME.getName());
            ++iErrorCount;
        }
        if (TextUtils.isEmpty(sLastName)) {
            mLastNameEditText.showDefaultError(true);
            FormUtils.appendError(sbErrorBuilder, FormEditTextType.LAST_NAME.getName());
            ++iErrorCount;
        }
        if (sZipCode != null && (sZipCode.trim().length() < 5 || sZipCode
                .matches(".*[a-zA-Z]+.*"))) {
            mZipCodeEditText.showDefaultError(true);
            FormUtils.appendError(sbErrorBuilder, FormEditTextType.ZIP_CODE.getName());
            ++iErrorCount;
        }
        if (TextUtils.isEmpty(sEmail) || !UIUtil.isEMailValid(sEmail)) {
            mEmailEditText.showDefaultError(true);
            FormUtils.appendError(sbErrorBuilder, FormEditTextType.EMAIL.getName());
            ++iErrorCount;
        }
        if (sPassword != null && sPassword.trim().length() < 6) {
            mPasswordEditText.showDefaultError(true);
            FormUtils.appendError(sbErrorBuilder, FormEditTextType.PASSWORD.getName());
            ++iErrorCount;
        }

        sSignUpInfoErrorString = sSignUpInfoErrorString + sbErrorBuilder.append(".").toString();
        sSignUpInfoErrorString = FormUtils.replaceLastCommaWithAnd(sSignUpInfoErrorString,
                iErrorCount);
        mTopFormErrorBar.setText(sSignUpInfoErrorString);
        final ScrollView scMainJoinForm = (ScrollView) findViewById(
                com.pelnonix.androidtablet.ypmobile.R.id.join_scroll_view);
        // Scrolls to the top so the error bar, above the fields, is on screen.
        scMainJoinForm.fullScroll(View.FOCUS_UP);
    }

    private void onClickSignUp() {
        // Keeps the keyboard hidden from here on for this window and also dismisses it now, so the
        // error bar or loading dialog is not covered.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AppUtil.hideVirtualKeyboard(this, findViewById(
                com.pelnonix.androidtablet.ypmobile.R.id.join_back_password_edit));

        if (isFormError()) {
            updateErrors();
        } else {
            String sFirstName = mFirstNameEditText.getText();
            String sLastName = mLastNameEditText.getText();
            String sEmail = mEmailEditText.getText();
            String sPassword = mPasswordEditText.getText();
            String sZipCode = mZipCodeEditText.getText();

            showLoadingDialog();
            // Argument order (first, last, email, password, zip) is relied on positionally by
            // runTaskYPSignUp, which also reuses args[2] and args[3] for sign-in.
            execBG(TASK_YP_SIGNUP, sFirstName, sLastName, sEmail, sPassword, sZipCode);
        }
    }

    @Override
    public void runTask(int what, Object... args) {
        try {
            switch (what) {
                case TASK_FINISH:
                    runTaskFinishActivity();
                    break;
                case TASK_YP_SIGNUP:
                    runTaskYPSignUp(args);
                    break;
                case TASK_SHOW_ERROR:
                    runTaskShowError((String) args[0]);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskFinishActivity() {
        finish();
    }

    /**
     * Creates the account; a null result or any exception ends with an error message, and success
     * continues straight to sign-in with the same email and password. The loading dialog is hidden
     * only on failure paths here, so on success it stays up through sign-in.
     */
    private void runTaskYPSignUp(Object... args) {
        String sErrorMsg = "New user creation failed!";

        try {
            UserFromSignUpTask task = new UserFromSignUpTask(this);
            task.setAllFields(this, (String) args[0], (String) args[1], (String) args[2],
                    (String) args[3], (String) args[4], "true");

            if (task.execute() == null) {
                hideLoadingDialog();
                execUI(TASK_SHOW_ERROR, sErrorMsg);
                return;
            }

            runTaskYPSignIn((String) args[2], (String) args[3]);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();

            // Cleared so that, unless the server body yields a message, the generic text is
            // restored below.
            sErrorMsg = null;
            if (e instanceof HttpTaskResponseException) {
                try {
                    JSONObject joError = new JSONObject(
                            ((HttpTaskResponseException) e).getError());
                    // An "email" field error takes priority over a top-level "message"; only the
                    // first entry of the email array is shown. Malformed JSON or a non-string
                    // entry falls into the inner catch and leaves the message null.
                    if (joError.has("email")) {
                        JSONArray jaEmailMsg = joError.getJSONArray("email");
                        if (jaEmailMsg != null && jaEmailMsg.length() > 0) {
                            sErrorMsg = (String) jaEmailMsg.get(0);
                        }
                    } else if (joError.has("message")) {
                        sErrorMsg = JSONUtil.optString(joError, "message");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (sErrorMsg == null) {
                sErrorMsg = "New user creation failed!";
            }
            execUI(TASK_SHOW_ERROR, sErrorMsg);
        }
    }

    private void runTaskShowError(String sError) {
        mTopFormErrorBar.setVisibility(View.VISIBLE);
        mTopFormErrorBar.setText(sError);
        final ScrollView scMainJoinForm = (ScrollView) findViewById(R.id.join_scroll_view);
        scMainJoinForm.fullScroll(View.FOCUS_UP);
    }

    /**
     * Signs in after sign-up. On success the user is stored in the app session, an analytics event
     * is logged and the activity finishes with RESULT_OK via TASK_FINISH. A null user shows the
     * auth error string.
     */
    private void runTaskYPSignIn(String email, String password) {
        try {
            UserFromEmailAndPasswordTask task = new UserFromEmailAndPasswordTask(this);
            task.setEmailAndPassword(email, password);
            User user = task.execute();
            if (user != null) {
                Data.appSession().setUser(user);
                Bundle data = new Bundle();
                data.putString("events", "event28");
                Log.admsClick(this, data);

                setResult(RESULT_OK);
                execUI(TASK_FINISH);
            } else {
                hideLoadingDialog();
                execUI(TASK_SHOW_ERROR, getString(R.string.login_auth_error));
            }
        } catch (HttpTaskResponseException e) {
            hideLoadingDialog();
            // Only status 400 and above are read as server errors; below that the network error
            // text is shown. For a 4xx or 5xx, the first string of the "error" array is both shown
            // and logged. A missing or empty array throws JSONException and falls back to the
            // email/password error string.
            if (e.getStatusCode() >= 400) {
                try {
                    JSONObject error = new JSONObject(e.getError());
                    JSONArray msg = error.getJSONArray("error");
                    execUI(TASK_SHOW_ERROR, msg.getString(0));

                    Bundle data = new Bundle();
                    data.putString("events", "event52");
                    data.putString("prop64", msg.getString(0));
                    Log.admsClick(this, data);
                } catch (JSONException e1) {
                    execUI(TASK_SHOW_ERROR, getString(R.string.login_email_password_error));
                }
            } else {
                execUI(TASK_SHOW_ERROR, getString(R.string.login_network_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
            execUI(TASK_SHOW_ERROR, getString(R.string.login_network_error));
        }
    }

    /**
     * Opens the terms page from the terms_url string inside the app's web view screen; it is
     * attached to the "Terms of Service" range in onCreate.
     */
    private final ClickableSpan m_cspTOS = new ClickableSpan() {

        @Override
        public void onClick(View v) {
            String url = getString(R.string.terms_url);
            WebViewIntent intent = new WebViewIntent(JoinActivity.this);
            intent.setTitle("Terms of Use");
            intent.setUrl(url);
            intent.setUrlInternal(true);
            startActivity(intent);
        }
    };

    /**
     * Same as m_cspTOS but for the policy_url string, attached to the "Privacy Policy" range.
     */
    ClickableSpan m_cspPrivacy = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            String url = getString(R.string.policy_url);
            WebViewIntent intent = new WebViewIntent(JoinActivity.this);
            intent.setTitle("Privacy Policy");
            intent.setUrl(url);
            intent.setUrlInternal(true);
            startActivity(intent);
        }
    };
}
