/*
 * Drives the sign-in screen, which signs a user in with an email and password, a Facebook access
 * token or a Google account. Button clicks and login callbacks become numbered tasks passed to
 * execBG or execUI, and runTask routes each id to its matching runTask method. Every successful
 * path stores the returned User in Data.appSession(). It may then go through the opt-in screen or
 * the add-name screen before setting RESULT_OK and finishing. Server error reasons are kept in the
 * isEmailRegistered and isPasswordAuthenticated flags, which updateErrors reads once and then sets
 * back to true.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.facebook.IFBLoginListener;
import com.pelnonix.android.libhelper.google.IGoogleLoginListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.pelnonix.android.ypmobile.intent.SignInAddNameIntent;
import com.pelnonix.android.ypmobile.listeners.FormErrorTextListener;
import com.pelnonix.android.ypmobile.listeners.SignInEnableListener;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.ForgotPasswordTask;
import com.pelnonix.android.ypmobile.task.login.JoinLandingActivityTask;
import com.pelnonix.android.ypmobile.task.login.OptInActivityTask;
import com.pelnonix.android.ypmobile.task.login.UserFromEmailAndPasswordTask;
import com.pelnonix.android.ypmobile.task.login.UserFromFacebookLoginTask;
import com.pelnonix.android.ypmobile.task.login.UserFromGoogleLoginTask;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.YPFormEditTextView;
import com.pelnonix.android.ypmobile.view.YPFormPasswordEditTextView;
import com.pelnonix.androidtablet.ypmobile.R;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the Sign In {@link Activity}.
 * <p>
 * Implement behavior on Sign In with YP email/password, Facebook {@link com.facebook.AccessToken} or Google, and view actions.
 * Managed Views: mTopFormErrorBar {@link TextView}, mainly displays the Form error message on the top of the editText fields.
 * Other editText fields of yp login form: m_emailEdit {@link YPFormEditTextView}, m_passwordEdit {@link YPFormPasswordEditTextView}.
 *
 */
public class SignInActivity extends YPContainerActivity implements View.OnClickListener, FormErrorTextListener, IFBLoginListener,IGoogleLoginListener, SignInEnableListener {

    /**
     * Task ids handled by the switch in runTask; each constant selects exactly one case there.
     */
    private static final int TASK_FINISH_ACTIVITY = 0;
    private static final int TASK_FACEBOOK_LOGIN = 1;
    private static final int TASK_GOOGLE_LOGIN = 2;

    private static final int TASK_YP_SIGN_IN = 3;
    private static final int TASK_YP_SIGN_UP = 4;
    private static final int TASK_FORGOT_PASSWORD = 5;

    private static final int TASK_SHOW_OPT_IN = 6;
    private static final int TASK_SHOW_TOAST = 7;
    private static final int TASK_REFRESH_FORM_ERRORS = 8;

    /**
     * Made visible only by updateErrors and hidden again by onFormTextChanged once the form passes
     * the format check.
     */
    private TextView mTopFormErrorBar;

    private YPFormEditTextView m_emailEdit;
    private YPFormPasswordEditTextView m_passwordEdit;

    private User m_user = null;    //holds the YP user while the add-name screen is shown

    /**
     * Cleared only when the server answers with error_reason user_not_found or not_authenticated;
     * updateErrors shows custom field errors for them and then sets both back to true, so each
     * server error is shown once.
     */
    private boolean isEmailRegistered = true;
    private boolean isPasswordAuthenticated = true;

    /**
     * Validity reported by the two form fields through onSignInEnabled; the login button is
     * enabled only while both are true, and both start false.
     */
    private boolean isEmailValid = false;
    private boolean isPasswordValid = false;

    //After 10 YP login attempts, an unparseable error response starts the forgot password task.
    private int m_numYPLogins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // The caller shows the revoked-access title and body by passing the revokedGoogle extra as
        // true; without it both views stay hidden.
        showRevokedGoogleMsg(getIntent().getBooleanExtra("revokedGoogle", false));

        Typeface typeFace = Typefaces.get(SignInActivity.this, "Roboto-Medium.ttf");
        ((TextView) findViewById(R.id.sign_in_google_btn)).setTypeface(typeFace);
        ((TextView) findViewById(R.id.sign_in_fb_btn)).setTypeface(typeFace);

        // When Google sign-in is unsupported the button is set to GONE, so its case in onClick is
        // not reached from the screen.
        if(!UIUtil.isGoogleSignInSupported(this)){
            //hide the google sign in button
            findViewById(R.id.sign_in_google_btn).setVisibility(View.GONE);
        }

        m_emailEdit = (YPFormEditTextView)findViewById(R.id.sign_in_email_edit);
        // Both fields report back to this activity: text changes go to onFormTextChanged and
        // validity goes to onSignInEnabled, which reads its second argument to tell which field
        // sent it.
        m_emailEdit.setFormErrorTextListener(this);
        m_emailEdit.setSignInEnableListener(this);

        m_passwordEdit = (YPFormPasswordEditTextView)findViewById(R.id.sign_in_password_edit);
        m_passwordEdit.setFormErrorTextListener(this);
        m_passwordEdit.setSignInEnableListener(this);
        m_passwordEdit.showHelperText(false); //hide the helper text in password form field

        // The keyboard Done action in the password field runs the same validation and sign-in as
        // the login button; returning true consumes it, and other actions fall through to default
        // handling.
        m_passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClickSignIn();
                    return true;
                }

                return false;
            }
        });


        // The listeners above are registered before this assignment, which is why
        // onFormTextChanged checks the bar for null.
        mTopFormErrorBar = (TextView) findViewById(R.id.sign_in_show_form_error);
        setUpToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view each time the screen returns to the foreground, and clears the
        // toolbar's own title so it does not compete with the centred title view added in
        // setUpToolbar.
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.sign_in_pagename));
        getActionBarToolbar().setTitle(null);
    }

    /*
        Set the toolbar.
     */
    private void setUpToolbar(){
        ViewGroup viewGroup = getActionBarToolbar();

        LayoutInflater inflater = getLayoutInflater();
        View customToolbarMainView = inflater.inflate(R.layout.toolbar_actionbar, null);

        TextView titleTextView = (TextView) customToolbarMainView.findViewById(R.id.toolbar_center_title_item);

        titleTextView.setText(getString(R.string.sign_in));

        customToolbarMainView.findViewById(R.id.toolbar_center_title_item).setVisibility(View.VISIBLE);

        // The custom toolbar with the centred title and back button is added only when the
        // showMenu extra is absent or false; with showMenu true, nothing is added here.
        if(!getIntent().getBooleanExtra("showMenu", false)) {
            // menuCross is checked only in that case; it hides the join text, which removes the
            // sign-up click from the screen.
            if(getIntent().getBooleanExtra("menuCross", false)) {
                findViewById(R.id.sign_in_join_yp_text).setVisibility(View.GONE);
            }

            enableToolbarNavBackButton(true, customToolbarMainView);

            resizeNavigationButton(customToolbarMainView.findViewById(R.id.nav_cancel));

            viewGroup.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.SIGN_IN_LOGGING);
            viewGroup.addView(customToolbarMainView);
        }
    }

    /**
     * Shows or hides the message that Google access was revoked.
     */
    private void showRevokedGoogleMsg(boolean show) {
        // Both revoked views share one visibility. The Facebook and email sign-in clicks call this
        // with false, so the message goes away once another sign-in starts.
        findViewById(R.id.sign_in_google_user_revoked_title).setVisibility((show) ? View.VISIBLE : View.GONE);
        findViewById(R.id.sign_in_google_user_revoked_body).setVisibility((show) ? View.VISIBLE : View.GONE);

        //keep the soft keyboard from automatically popping up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) { //returning from the add-name screen
            if (resultCode == RESULT_OK) {
                // m_user is set only by runTaskYPSignIn just before it starts the add-name screen.
                // If the result is cancelled, the intent is null or the user is not signed in to
                // YP, nothing happens and this screen stays open.
                if (m_user != null) {
                    if (data != null) {
                        // The add-name screen returns the updated profile under the profile extra;
                        // it replaces the stored user's profile before the user enters the
                        // session.
                        m_user.profile = data.getParcelableExtra("profile");
                        if (m_user.isSignedInToYP()) {
                            Data.appSession().setUser(m_user);
                            setResult(Activity.RESULT_OK);
                            // The welcome toast is queued ahead of the finish task, and only for a
                            // verified profile.
                            if (m_user.profile.verified) {
                                String welMsg = UIUtil.getSignInWelcomeMsg(this, m_user);
                                execUI(TASK_SHOW_TOAST, welMsg);
                            }
                            execUI(TASK_FINISH_ACTIVITY);
                        }
                    }
                }
            }
        } else if (requestCode == 9001) {
            getGoogleHelper().handleSignInResult(data, this);
        } else {
            // Every other request code goes to the Facebook callback manager, which handles the
            // result of the login started in onClickFacebookSignIn.
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a case here are ignored.
        switch(v.getId()) {
            case R.id.sign_in_fb_btn:
                onClickFacebookSignIn();
                break;

            case R.id.sign_in_google_btn:
                onClickGooglePlusSignIn();
                break;

            case R.id.sign_in_login_now_btn:
                onClickSignIn();
                break;

            case R.id.sign_in_join_yp_text:
                onClickSignUp();
                break;

            case R.id.sign_in_forgot_password_text:
                onClickForgotPassword();
                break;
        }
    }

    private void runTaskShowOptIn() {
        try {
            User user = Data.appSession().getUser();
            // The opt-in screen is shown only for a first-time login or a profile with no zip. Its
            // task returns the user, or null, which leaves this screen open with no result.
            if (user != null && (user.profile.firstTimeLogin || TextUtils.isEmpty(user.profile.zip))) {
                user = new OptInActivityTask(this).execute();
            }

            // A user who skips the opt-in, or comes back from it, finishes the activity with
            // RESULT_OK; a null session user leaves it open.
            if (user != null) {
                setResult(RESULT_OK);
                execUI(TASK_FINISH_ACTIVITY);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action Facebook Sign In button.
     */
    private void onClickFacebookSignIn() {
        // The helper reports back to this activity through onFBLoginSuccess, which queues
        // TASK_FACEBOOK_LOGIN with the access token.
        showRevokedGoogleMsg(false);

        FacebookHelper helper = FacebookHelper.getInstance(this);
        helper.loginToFacebook(this, this);
    }

    private void onClickGooglePlusSignIn() {
        getGoogleHelper().loginToGoogle(this);
    }

    private void onClickSignIn() {
        showRevokedGoogleMsg(false);

        AppUtil.hideVirtualKeyboard(this, m_passwordEdit);
        // Invalid input never reaches the server: updateErrors marks the fields, and the attempt
        // is not counted.
        if (isFormError()) {
            updateErrors();
        } else {
            // Only attempts that pass the format check raise m_numYPLogins, and nothing in this
            // class resets it.
            m_numYPLogins++;
            execBG(TASK_YP_SIGN_IN, m_emailEdit.getText(), m_passwordEdit.getText());
        }
    }

    private void onClickSignUp() {
        execBG(TASK_YP_SIGN_UP);
    }

    private void onClickForgotPassword() {
        execBG(TASK_FORGOT_PASSWORD);
    }

    @Override
    public void runTask(int taskId, Object ... params) {
        switch(taskId) {
            case TASK_FINISH_ACTIVITY:
                try {
                    finish();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_FACEBOOK_LOGIN:
                try {
                    runTaskFacebookLogin(params);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_GOOGLE_LOGIN:
                try {
                    runTaskGoogleLogin(params);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_YP_SIGN_IN:
                try {
                    runTaskYPSignIn((String)params[0], (String)params[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_YP_SIGN_UP:
                try {
                    runTaskYPSignUp();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_FORGOT_PASSWORD:
                try {
                    runTaskForgotPassword();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_SHOW_OPT_IN:
                try {
                    runTaskShowOptIn();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case TASK_SHOW_TOAST:
                try {
                    runTaskShowToast((String)params[0]);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case TASK_REFRESH_FORM_ERRORS:
                try {
                    updateErrors();
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    private void runTaskFacebookLogin(Object ... params) {
        // params[0] must be the AccessToken queued by onFBLoginSuccess.
        AccessToken accessToken = (AccessToken)params[0];

        try {
            showLoadingDialog();

            UserFromFacebookLoginTask task = new UserFromFacebookLoginTask(this, true, false);
            task.setFBAccessToken(accessToken);
            User user = task.execute();
            // The loading dialog is hidden on both the normal path and the exception path.
            hideLoadingDialog();

            if(user != null) {
                User currentUser = Data.appSession().getUser();
                // This is a reference comparison, so the session is touched only when the task
                // returned a different User object. A returning user with a zip goes in through
                // setUser, while a first-time login or a missing zip uses
                // setUserWithoutSessionChange. runTaskShowOptIn later reads the user back from the
                // session to decide on the opt-in screen.
                if (user != currentUser) {
                    if(!user.profile.firstTimeLogin && !TextUtils.isEmpty(user.profile.zip)) {
                        Data.appSession().setUser(user);
                    }
                    else{
                        Data.appSession().setUserWithoutSessionChange(user);
                    }
                }

                //log yellowpages userId
                if(user.profile.firstTimeLogin) {
                    // Sends 1 for a first-time login and 2 otherwise; the email path always sends
                    // 2.
                    LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Facebook");
                } else {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Facebook");
                }
                execBG(TASK_SHOW_OPT_IN);
            } else {
                // A null user and any exception both end in the same Facebook error dialog.
                showMessageDialog(getString(R.string.login_fb_error));
            }
        } catch(Exception e) {
            e.printStackTrace();

            hideLoadingDialog();
            showMessageDialog(getString(R.string.login_fb_error));
        }
    }

    private void runTaskGoogleLogin(Object ... params) {
        GoogleSignInAccount account = (GoogleSignInAccount) params[0];

        try {
            showLoadingDialog();

            String scopes = "oauth2:https://www.googleapis.com/auth/plus.me email";
            // GoogleAuthUtil.getToken is a blocking call that must not run on the main thread. The
            // token it returns for the account email and the scope string is handed to the login
            // task together with the same email.
            String token = GoogleAuthUtil.getToken(SignInActivity.this, account.getEmail(),scopes);

            final UserFromGoogleLoginTask task = new UserFromGoogleLoginTask(this, false);
            task.setGoogleAccessToken(token);

            task.setGoogleAccountName(account.getEmail());
            User user = task.execute();
            hideLoadingDialog();

            if(user != null) {
                User currentUser = Data.appSession().getUser();
                // Applies the same session rule, logging and opt-in chain as the Facebook path,
                // tagged Google.
                if (user != currentUser) {
                    if(!user.profile.firstTimeLogin && !TextUtils.isEmpty(user.profile.zip)) {
                        Data.appSession().setUser(user);
                    }
                    else{
                        Data.appSession().setUserWithoutSessionChange(user);
                    }
                }

                //log yellowpages userId
                if (user.profile.firstTimeLogin) {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Google");
                } else {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Google");
                }
                execBG(TASK_SHOW_OPT_IN);
            } else {
                showMessageDialog(getString(R.string.login_google_error));
            }
        } catch(Exception e) {
            e.printStackTrace();

            hideLoadingDialog();
            showMessageDialog(getString(R.string.login_google_error));
        }
    }


    private void runTaskYPSignIn(String email, String password) {
        try {
            showLoadingDialog();

            UserFromEmailAndPasswordTask task = new UserFromEmailAndPasswordTask(SignInActivity.this);
            task.setEmailAndPassword(email, password);
            // execute either returns a user or throws; an HttpTaskResponseException is handled
            // below, and any other exception shows the network error.
            User user = task.execute();

            hideLoadingDialog();

            // A null user with no exception leaves the screen unchanged and shows no message.
            if(user != null) {
                Data.appSession().setUser(user);
                LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Email");

                if(user.isSignedInToYP()){
                    // A missing zip sends the user through the opt-in screen first, and the user
                    // it returns replaces the one checked below.
                    if(TextUtils.isEmpty(user.profile.zip)){
                        user = new OptInActivityTask(this).execute();
                        if (user == null) {
                            //opt-in dismissed, stay on the sign-in screen with no result
                            return;
                        }
                    }
                    // A null display name hands off to the add-name screen with request code 0;
                    // onActivityResult then finishes the sign-in from m_user if that screen
                    // returns RESULT_OK.
                    if (user.profile.displayName == null) {
                        //user has no display name yet
                        m_user = user;

                        SignInAddNameIntent signInAddNameActivityIntent = new SignInAddNameIntent(this);
                        signInAddNameActivityIntent.setUser(user);
                        startActivityForResult(signInAddNameActivityIntent, 0);
                    } else {
                        setResult(RESULT_OK);
                        if (user.profile.verified) {
                            String welMsg = UIUtil.getSignInWelcomeMsg(this, user);
                            execUI(TASK_SHOW_TOAST, welMsg);
                        }
                        execUI(TASK_FINISH_ACTIVITY);
                    }

                    // Logged for both branches above, including when the add-name screen was
                    // started.
                    Bundle admsClickParams = new Bundle();
                    admsClickParams.putString("events", "event70");
                    Log.admsClick(this, admsClickParams);

                } else {
                    //a user was returned but is not signed in to YP
                    showMessageDialog(getString(R.string.login_email_password_error));
                }
            }
        }
        catch (HttpTaskResponseException e) {
            hideLoadingDialog();
            // Only status 400 and above is parsed as a JSON error body.
            if(((HttpResponseException) e).getStatusCode() >= 400) {
                try {
                    String errorCode = e.getError();
                    // The body must be a JSON object with both the error and error_reason keys; a
                    // missing key or non-JSON text throws JSONException and falls to the catch
                    // below. Example: not_authenticated clears isPasswordAuthenticated, and the
                    // refresh task then shows both custom field errors through updateErrors.
                    JSONObject obj = new JSONObject(errorCode);
                    String errorMessage = obj.getString("error");
                    String errorReason = obj.getString("error_reason"); //"not_authenticated" for password failure
                                                                        //or "user_not_found" for email failure
                    if(errorReason.equals("not_authenticated")){
                        isPasswordAuthenticated = false;
                    }
                    else if(errorReason.equals("user_not_found")){
                        isEmailRegistered = false;
                    }
                    // Runs for every parsed reason, including unknown ones, which leave both flags
                    // true and show only the format-based errors.
                    execUI(TASK_REFRESH_FORM_ERRORS);

                    Bundle admsClickParams = new Bundle();
                    admsClickParams.putString("events", "event52");
                    admsClickParams.putString("prop64", errorMessage);
                    Log.admsClick(this, admsClickParams);
                }
                catch (JSONException je) {
                    // Example: the tenth counted click makes m_numYPLogins 10, so from then on an
                    // unparseable error body starts the forgot-password task instead of showing
                    // the dialog.
                    if (m_numYPLogins >= 10) {
                        execBG(TASK_FORGOT_PASSWORD);
                    } else {
                        //the error response couldn't be parsed as json
                        showMessageDialog(getString(R.string.login_email_password_error));
                    }
                }
            } else {
                //status code below 400
                showMessageDialog(getString(R.string.login_network_error));
            }
        } catch(Exception e) {
            e.printStackTrace();

            hideLoadingDialog();
            showMessageDialog(getString(R.string.login_network_error));
        }
    }

    private void runTaskYPSignUp() {
        try {
            // The join flow returns a user when sign-up completed; only then does this screen
            // close with RESULT_OK.
            User user = new JoinLandingActivityTask(this).execute();
            if(user != null) {
                setResult(RESULT_OK);
                execUI(TASK_FINISH_ACTIVITY);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskForgotPassword() {
        try {
            // Passes whatever is in the email field, even when it is empty; the sign-in error path
            // also reaches this task.
            new ForgotPasswordTask(this, m_emailEdit.getText()).execute();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskShowToast(String message) {
        // Reached through TASK_SHOW_TOAST, which is queued with execUI.
        Toast.makeText(SignInActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks that YPSign_In fields are in valid format.
     *
     * @return true if the email or the password has an invalid format.
     */
    private boolean isFormError() {
        String email = m_emailEdit.getText();
        String password = m_passwordEdit.getText();

        boolean isEmailFormatError = TextUtils.isEmpty(email) || !UIUtil.isEMailValid(email);
        boolean isPasswordFormatError = (password != null && password.trim().length() < 6);

        return isEmailFormatError || isPasswordFormatError;
    }

    /**
     * Shows the top error bar and the error messages of the form fields.
     */
    public void updateErrors() {
        String email = m_emailEdit.getText();
        String password = m_passwordEdit.getText();

        // The bar always gets the same missing-email-password text. The server flags add custom
        // messages to both fields, and the format checks below mirror isFormError to add each
        // field's default error.
        mTopFormErrorBar.setVisibility(View.VISIBLE);
        String errorText = getResources().getString(R.string.error_missing_email_password);

        if (!isEmailRegistered) {
            String emailError = getResources().getString(R.string.error_invalid_email);
            String passwordError = getResources().getString(R.string.error_invalid_password);
            m_emailEdit.showCustomError(true, emailError);
            m_passwordEdit.showCustomError(true, passwordError);
        }

        if (!isPasswordAuthenticated) {
            String emailError = getResources().getString(R.string.error_invalid_email);
            String passwordError = getResources().getString(R.string.error_invalid_password);
            m_emailEdit.showCustomError(true, emailError);
            m_passwordEdit.showCustomError(true, passwordError);
        }

        if (TextUtils.isEmpty(email) || !UIUtil.isEMailValid(email)) {
            m_emailEdit.showDefaultError(true);
        }

        if (password != null && password.trim().length() < 6) {
            m_passwordEdit.showDefaultError(true);
        }

        mTopFormErrorBar.setText(errorText);

        // Reset after use, so a server error stays on the fields only until the next call, which
        // comes from the next failed attempt or invalid click.
        isEmailRegistered = true;
        isPasswordAuthenticated = true;

        ((ScrollView)findViewById(R.id.sign_in_scroll_view)).fullScroll(View.FOCUS_UP);
    }


    @Override
    public void onFormTextChanged() {
        // Hides the bar once the form passes the format check; this method never shows it, since
        // only updateErrors does.
        if (!isFormError()) {
            if (mTopFormErrorBar != null && mTopFormErrorBar.getVisibility() == View.VISIBLE) {
                mTopFormErrorBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFBLoginError(String error) {

    }

    @Override
    public void onFBLoginSuccess(AccessToken accessToken) {
        // Hands the token on as params[0] of TASK_FACEBOOK_LOGIN.
        execBG(TASK_FACEBOOK_LOGIN, accessToken);
    }

    @Override
    public void onGoogleLoginError(String error) {

    }

    @Override
    public void onGoogleLoginSuccess(GoogleSignInAccount account) {
        // Hands the account on as params[0] of TASK_GOOGLE_LOGIN, whose method reads its email.
        execBG(TASK_GOOGLE_LOGIN, account);
    }

    /**
     * Records the validity of the email or password field and enables the login button when both are valid.
     */
    @Override
    public void onSignInEnabled(boolean emailFilled, boolean emailField) {
        // The second argument picks the field: true stores into isEmailValid and false into
        // isPasswordValid. Example: a valid email with an invalid password leaves the button
        // disabled, and it becomes enabled once the password reports valid.
        if(emailField) {
            isEmailValid = emailFilled;
        }
        else{
            isPasswordValid = emailFilled;
        }
        findViewById(R.id.sign_in_login_now_btn).setEnabled(isEmailValid && isPasswordValid);
    }
}
