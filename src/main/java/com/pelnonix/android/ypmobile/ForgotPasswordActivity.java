/*
 * Validates a typed e-mail address, sends it to the login server through ForgotPasswordTask, and
 * reports the outcome either as an inline error banner or by closing with the address as the
 * result. The ids given to execBG and execUI are the ones runTask switches on. A send runs
 * runTaskSendReset, which answers with TASK_FINISH on success or with TASK_SHOW_ERROR and a
 * message on any failure. Both answers hide the loading dialog shown before the send.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.task.login.ForgotPasswordTask;
import com.pelnonix.androidtablet.ypmobile.R;

import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * Asks for a password reset e-mail. The address comes prefilled from the "email_address" extra.
 * After the login server accepts the request the screen closes with RESULT_OK and the address in
 * "email_address"; backing out gives RESULT_CANCELED.
 */
public class ForgotPasswordActivity extends YPContainerActivity implements View.OnClickListener {

    /**
     * Ids that runTask dispatches on; any other id falls through to super.runTask.
     */
    private static final int TASK_SEND_RESET = 0;
    private static final int TASK_SHOW_ERROR = 1;
    private static final int TASK_FINISH = 2;

    private EditText mEmailField;
    private TextView mErrorBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getActionBarToolbar();
        enableToolbarBackArrowButton(R.string.forgot_password_title);
        // Set first so that leaving the screen by any path other than TASK_FINISH reports a
        // cancel; only TASK_FINISH replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        mEmailField = (EditText) findViewById(R.id.forgot_password_email);
        mErrorBanner = (TextView) findViewById(R.id.forgot_password_error);
        findViewById(R.id.forgot_password_send).setOnClickListener(this);

        String email = getIntent().getStringExtra("email_address");
        if (email != null) {
            mEmailField.setText(email.trim());
            // Puts the cursor after the prefilled text so typing continues it.
            mEmailField.setSelection(mEmailField.getText().length());
        }
        mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send and Done both submit. Returning true marks the action as handled; other
                // actions get false and take their usual effect.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSend();
                    return true;
                }
                return false;
            }
        });
        mEmailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing again hides an earlier error.
                mErrorBanner.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgot_password_send) {
            onClickSend();
        }
    }

    private void onClickSend() {
        String email = mEmailField.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError("Please enter a valid email address.");
            return;
        }
        showLoadingDialog();
        execBG(TASK_SEND_RESET, email);
    }

    private void showError(String message) {
        mErrorBanner.setText(message);
        mErrorBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void runTask(int id, Object... args) {
        switch (id) {
            case TASK_SEND_RESET:
                runTaskSendReset((String) args[0]);
                break;
            case TASK_SHOW_ERROR:
                hideLoadingDialog();
                showError((String) args[0]);
                break;
            case TASK_FINISH:
                hideLoadingDialog();
                Toast.makeText(this, String.format("We've sent password reset instructions to %s.", args[0]),
                        Toast.LENGTH_LONG).show();
                Intent data = new Intent();
                // args[0] is the address that was sent. It goes back under the same
                // "email_address" key the screen was opened with.
                data.putExtra("email_address", (String) args[0]);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                super.runTask(id, args);
                break;
        }
    }

    private void runTaskSendReset(String email) {
        try {
            ForgotPasswordTask task = new ForgotPasswordTask(this);
            task.setEmail(email);
            task.execute();
            // Reached only when execute returned without throwing, so a refused or failed request
            // never shows the success toast.
            execUI(TASK_FINISH, email);
        } catch (HttpTaskResponseException e) {
            // The login server explains a refusal (e.g. an unknown address) in "message" or "error".
            String message = null;
            try {
                JSONObject error = new JSONObject(e.getError());
                // Prefers "message", then "error"; e.g. {"error":"User not found"} yields "User
                // not found". A body that is not JSON leaves message null.
                message = error.optString("message", error.optString("error", null));
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
            }
            // A missing or empty server message falls back to the generic text.
            execUI(TASK_SHOW_ERROR, !TextUtils.isEmpty(message) ? message
                    : "We couldn't send the reset email. Please check the address and try again.");
        } catch (UnknownHostException e) {
            execUI(TASK_SHOW_ERROR, "Uh oh. Minor network issue.");
        } catch (Exception e) {
            e.printStackTrace();
            execUI(TASK_SHOW_ERROR, "Error. Please try again.");
        }
    }
}
