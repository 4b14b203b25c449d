/*
 * Shows the sign-up landing screen and signs the user in by email sign-up, email sign-in, Facebook
 * or Google. The promoId extra picks one of three tailored layouts, titles and logging suffixes,
 * which later drive page-view and click logging, the exit warning and whether local reviews are
 * uploaded. Button taps start the matching flow, and the Facebook and Google results come back
 * through the listener callbacks, which queue a task id that runTask dispatches to a runTask*
 * method. Social logins store the user in the app session and then queue the opt-in step, which
 * sets RESULT_OK and closes the screen once a user exists.
 */
package com.pelnonix.android.ypmobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.facebook.IFBLoginListener;
import com.pelnonix.android.libhelper.google.IGoogleLoginListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.log.SignInSignUpLogging;
import com.pelnonix.android.ypmobile.task.login.JoinActivityTask;
import com.pelnonix.android.ypmobile.task.login.OptInActivityTask;
import com.pelnonix.android.ypmobile.task.login.SignInActivityTask;
import com.pelnonix.android.ypmobile.task.login.UserFromFacebookLoginTask;
import com.pelnonix.android.ypmobile.task.login.UserFromGoogleLoginTask;
import com.pelnonix.android.ypmobile.util.Typefaces;
import com.pelnonix.android.ypmobile.util.UIUtil;
import com.pelnonix.android.ypmobile.view.ButtonDrawableAligned;
import com.pelnonix.androidtablet.ypmobile.R;

public class JoinLandingActivity extends YPContainerActivity implements
        View.OnClickListener,
        IFBLoginListener,
        IGoogleLoginListener {

    /**
     * Launch source from the promoId extra, 0 when the extra is absent; 1 and 2 select the photo
     * and review variants, and any other value shows none of the three onboard views.
     */
    private int m_launchFrom;
    /**
     * Suffix appended to "sign_up" in every click log, giving "sign_up", "sign_up_photo" or
     * "sign_up_review"; it stays empty for source 0 and for unknown sources.
     */
    private String m_launchFromForLogging = "";
    /**
     * String resource for the toolbar title, chosen in decideLayoutVisibility and applied in
     * onResume.
     */
    private int mMastHeadTitle;
    /**
     * The toolbar back arrow leads to the same confirmation dialog as the hardware back key.
     */
    private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSoftBackPressed();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_landing);

        // Runs after setContentView so that the inflated buttons are present under the decor view
        // when LogClickListener is attached.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
        mMastHeadTitle = R.string.join_yp;
        m_launchFrom = getIntent().getIntExtra("promoId", 0);

        // Must follow setContentView because it looks up and toggles the three onboard views; it
        // may also replace the title set just above.
        decideLayoutVisibility(m_launchFrom);
        Typeface mediumTypeface = Typefaces.get(this, "Roboto-Medium.ttf");

        // init views - Facebook Sign Up button
        final ButtonDrawableAligned fbBtn = (ButtonDrawableAligned) findViewById(R.id.join_landing_fb_btn);
        fbBtn.setTypeface(mediumTypeface);
        fbBtn.setVisibility(View.VISIBLE);

        final ButtonDrawableAligned gPlusBtn = (ButtonDrawableAligned) findViewById(R.id.join_landing_google_btn);
        gPlusBtn.setTypeface(mediumTypeface);
        gPlusBtn.setVisibility(View.VISIBLE);

        final ButtonDrawableAligned gPlusSignUpBtn = (ButtonDrawableAligned) findViewById(R.id.join_landing_google_btn);
        gPlusSignUpBtn.setTypeface(mediumTypeface);

        // The Google button stays visible only where UIUtil reports that Google sign-in is
        // supported.
        if (!UIUtil.isGoogleSignInSupported(this)) {
            gPlusSignUpBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Based on where the screen was launched from, decide which onboard layout to show.
     * 0: plain sign up, 1: publish photo, 2: publish review.
     *
     * @param launchFrom launch source
     */
    private void decideLayoutVisibility(int launchFrom) {
        // All three views start hidden, so exactly one is shown for sources 0 to 2 and none for
        // any other value.
        findViewById(R.id.join_yp_landing_text).setVisibility(View.GONE);
        findViewById(R.id.join_landing_add_photo).setVisibility(View.GONE);
        findViewById(R.id.join_landing_add_review).setVisibility(View.GONE);

        switch (launchFrom) {
            case 0:
                mMastHeadTitle = R.string.join_yp;
                findViewById(R.id.join_yp_landing_text).setVisibility(View.VISIBLE);
                break;
            case 1:
                mMastHeadTitle = R.string.publish_photo;
                findViewById(R.id.join_landing_add_photo).setVisibility(View.VISIBLE);
                m_launchFromForLogging = "_photo";
                // The tailored page-name suffix is shared through the SignUpTailoredPageName
                // singleton; source 0 leaves it untouched.
                SignInSignUpLogging.SignUpTailoredPageName.getInstance().setPageName(m_launchFromForLogging);
                break;
            case 2:
                mMastHeadTitle = R.string.publish_review;
                findViewById(R.id.join_landing_add_review).setVisibility(View.VISIBLE);
                m_launchFromForLogging = "_review";
                SignInSignUpLogging.SignUpTailoredPageName.getInstance().setPageName(m_launchFromForLogging);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Page views are logged on every resume, not only on first display; sources 0, 1 and 2
        // each have their own page name, and other values log none.
        super.onResume();

        // localytics logging
        if (m_launchFrom == 0)
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.sign_up_pagename));
        else if(m_launchFrom == 1)
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.sign_up_photo_pagename));
        else if(m_launchFrom == 2)
            LocalyticsLogging.getInstance().eventPageView(getString(R.string.sign_up_review_pagename));

        // Uses the title chosen during onCreate, which always runs before the first onResume.
        enableToolbarBackArrowButton(mMastHeadTitle, onBackClickListener);
        getActionBarToolbar().setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.JOIN_YP_LOGGING);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001: Google sign-in request
        if (requestCode == 9001) {
            // The helper receives this activity as IGoogleLoginListener, so the outcome arrives in
            // onGoogleLoginSuccess or onGoogleLoginError.
            getGoogleHelper().handleSignInResult(data, this);
        } else {
            // Every other request code goes to the Facebook SDK callback manager, which is how the
            // login started by onClickFacebookSignUp returns its result.
            FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Task ids: 0 closes the screen, 1 and 3 run email sign-up and sign-in, 2 and 4 run the
     * Facebook and Google logins, and 5 runs the opt-in step; other ids go to the superclass. Any
     * exception is printed and swallowed, so a failing task leaves the screen open.
     */
    @Override
    public void runTask(final int taskId, final Object... params) {
        try {
            switch (taskId) {
                case 0:
                    finish();
                    break;
                case 1:
                    runTaskYPSignUp();
                    break;
                case 2:
                    runTaskFacebookLogin(params);
                    break;
                case 3:
                    runTaskYPSignIn();
                    break;
                case 4:
                    runTaskGoogleLogin(params);
                    break;
                case 5:
                    runTaskShowOptIn();
                    break;
                default:
                    super.runTask(taskId, params);
                    break;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step after a social login. When the session user is new or has no zip, the opt-in task
     * runs and the user it returns is updated; a null result leaves the screen open. Once a user
     * is in hand the screen returns RESULT_OK and closes through task 0. Example: a returning user
     * whose zip is set skips opt-in and the screen closes at once. With no session user nothing
     * happens.
     */
    private void runTaskShowOptIn() {
        try {
            User user = Data.appSession().getUser();
            if (user != null) {
                if (user.profile.firstTimeLogin
                        || TextUtils.isEmpty(user.profile.zip)) {
                    final OptInActivityTask task = new OptInActivityTask(this);
                    user = task.execute();
                    if (user != null) {
                        user.update();
                    }
                }
                if (user != null) {
                    setResult(RESULT_OK);
                    execUI(0);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local reviews are uploaded after every successful login except when the screen was launched
     * from the review flow (source 2).
     */
    private void uploadLocalReviewsIfRequired(){
        if(m_launchFrom!=2)
            uploadLocalReviews();
    }

    /**
     * On success this reports the user id with source "Email", uploads local reviews where
     * required and closes with RESULT_OK; a null user leaves the screen open for another try.
     */
    private void runTaskYPSignUp() {
        try {
            final JoinActivityTask task = new JoinActivityTask(this);
            final User user = task.execute();
            if (user != null) {
                LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Email");
                uploadLocalReviewsIfRequired();
                setResult(RESULT_OK);
                execUI(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskFacebookLogin(final Object... params) {
        // The token comes from onFBLoginSuccess through task 2.
        AccessToken fbAccessToken = (AccessToken) params[0];
        try {
            showLoadingDialog();
            final UserFromFacebookLoginTask task = new UserFromFacebookLoginTask(this, true, false);
            task.setFBAccessToken(fbAccessToken);
            final User user = task.execute();
            hideLoadingDialog();
            if (user != null) {
                // Identity check: when the task returns the very object already in the session, it
                // is not stored again.
                if (user != Data.appSession().getUser()) {
                    // A first-time user or one with no zip is stored without a session change,
                    // which is the same condition under which runTaskShowOptIn runs the opt-in
                    // task; any other user is set normally.
                    if (user.profile.firstTimeLogin
                            || TextUtils.isEmpty(user.profile.zip)) {
                        Data.appSession().setUserWithoutSessionChange(user);
                    } else {
                        Data.appSession().setUser(user);
                    }
                }

                if (user.profile.firstTimeLogin)
                    LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Facebook");
                else
                    LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Facebook");

                uploadLocalReviewsIfRequired();
                // Opt-in and closing happen in task 5, so this method never calls setResult
                // itself.
                execBG(5);
            } else {
                showMessageDialog(getString(R.string.login_fb_error));
            }
        } catch (Exception e) {
            // The loading dialog is hidden on both the normal path and the exception path before
            // any error message is shown.
            hideLoadingDialog();
            e.printStackTrace();
            showMessageDialog(getString(R.string.login_fb_error));
        }
    }

    /**
     * Email sign-in ends the same way as sign-up, but without the Localytics user-id report.
     */
    private void runTaskYPSignIn() {
        try {
            final SignInActivityTask task = new SignInActivityTask(this);
            final User user = task.execute();
            if (user != null) {
                uploadLocalReviewsIfRequired();
                setResult(RESULT_OK);
                execUI(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GoogleAuthUtil.getToken blocks on the network and throws if called on the main thread, so
     * this has to run as a queued background task, using the account handed over by
     * onGoogleLoginSuccess.
     */
    private void runTaskGoogleLogin(final Object... params) {
        GoogleSignInAccount acct = (GoogleSignInAccount) params[0];
        try {
            showLoadingDialog();
            final String token = GoogleAuthUtil.getToken(this, acct.getEmail(),
                    "oauth2:https://www.googleapis.com/auth/plus.me email");
            final UserFromGoogleLoginTask task = new UserFromGoogleLoginTask(this, false);
            task.setGoogleAccessToken(token);
            task.setGoogleAccountName(acct.getEmail());
            final User user = task.execute();
            hideLoadingDialog();
            if (user != null) {
                // Stores the user by the same rules as the Facebook path, then queues the opt-in
                // step.
                if (user != Data.appSession().getUser()) {
                    if (user.profile.firstTimeLogin
                            || TextUtils.isEmpty(user.profile.zip)) {
                        Data.appSession().setUserWithoutSessionChange(user);
                    } else {
                        Data.appSession().setUser(user);
                    }
                }

                if (user.profile.firstTimeLogin)
                    LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Google");
                else
                    LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Google");

                uploadLocalReviewsIfRequired();
                execBG(5);
            }
        } catch (Exception e) {
            hideLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Each handled tap starts its flow first and then logs the click with its own link id; taps on
     * ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_menu_item:
                onBackPressed();
                break;
            case R.id.join_landing_sign_up_btn:
                onClickSignUp();
                logClickSignUp();
                break;
            case R.id.join_landing_sign_in_tv:
                onClickSignIn();
                logClickSignIn();
                break;
            case R.id.join_landing_fb_btn:
                onClickFacebookSignUp();
                logClickfacebookSignUp();
                break;
            case R.id.join_landing_google_btn:
                onClickGoogleSignUp();
                logClickGoogleSignUp();
                break;
        }
    }

    /**
     * Hardware back and toolbar back both open the confirmation dialog instead of leaving
     * directly.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }

    @Override
    public void onSoftBackPressed() {
        showDialog();
    }

    /**
     * Source 0 and unknown sources get a title with no message. "Go back" only dismisses the
     * dialog, while "Yes, Skip" closes the screen without setting a result, so the caller receives
     * the Activity default, RESULT_CANCELED.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Are you sure?");
        if (m_launchFrom == 2) {
            builder.setMessage("Your review won't be published until you create a YP account.");
        }else  if (m_launchFrom== 1){
            builder.setMessage("Your photo won't be published until you create a YP account.");
        }

        builder.setCancelable(true)
                .setPositiveButton("Go back",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
        builder.setNegativeButton("Yes, Skip",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Passes this activity as both the host and the IFBLoginListener; the result returns through
     * onActivityResult and the callback manager.
     */
    private void onClickFacebookSignUp() {
        FacebookHelper.getInstance(this).loginToFacebook(this, this);   // Request FB login
    }

    private void onClickGoogleSignUp() {
        getGoogleHelper().loginToGoogle(this);
    }

    /**
     * Both email flows run their blocking tasks as runTask ids 1 and 3 rather than on the click.
     */
    private void onClickSignUp() {
        execBG(1);
    }

    private void onClickSignIn() {
        execBG(3);
    }

    /**
     * Sends the same link id to both log channels, with prop8 and eVar8 carrying the launch-source
     * suffix, e.g. "sign_up_photo" for source 1; the three other log methods differ only in that
     * id.
     */
    private void logClickSignUp() {
        Bundle post = new Bundle();
        post.putString("prop6", "165");
        post.putString("eVar6", "165");
        post.putString("prop8", "sign_up" + m_launchFromForLogging);
        post.putString("eVar8", "sign_up" + m_launchFromForLogging);
        Log.admsClick(this, post);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", "165");
        Log.ypcstClick(this, ypcstParams);
    }

    private void logClickGoogleSignUp() {

        Bundle post = new Bundle();
        post.putString("prop6", "526");
        post.putString("eVar6", "526");
        post.putString("prop8", "sign_up" + m_launchFromForLogging);
        post.putString("eVar8", "sign_up" + m_launchFromForLogging);
        Log.admsClick(this, post);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", "526");
        Log.ypcstClick(this, ypcstParams);
    }

    private void logClickfacebookSignUp() {
        Bundle post = new Bundle();
        post.putString("prop6", "1500");
        post.putString("eVar6", "1500");
        post.putString("prop8", "sign_up" + m_launchFromForLogging);
        post.putString("eVar8", "sign_up" + m_launchFromForLogging);
        Log.admsClick(this, post);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", "1500");
        Log.ypcstClick(this, ypcstParams);
    }

    /**
     * Sign-in clicks also use the "sign_up" prefix, so they are told apart from sign-up clicks
     * only by link id 164.
     */
    private void logClickSignIn() {
        Bundle post = new Bundle();
        post.putString("prop6", "164");
        post.putString("eVar6", "164");
        post.putString("prop8", "sign_up" + m_launchFromForLogging);
        post.putString("eVar8", "sign_up" + m_launchFromForLogging);
        Log.admsClick(this, post);

        Bundle ypcstParams = new Bundle();
        ypcstParams.putString("linkType", "164");
        Log.ypcstClick(this, ypcstParams);
    }

    /**
     * Hands the token to task 2 instead of logging in inside the callback.
     */
    @Override
    public void onFBLoginSuccess(AccessToken accessToken) {
        execBG(2, accessToken);
    }

    @Override
    public void onFBLoginError(String error) {
    }

    /**
     * Hands the account to task 4, where the blocking token fetch runs.
     */
    @Override
    public void onGoogleLoginSuccess(GoogleSignInAccount googleSignInAccount) {
        execBG(4, googleSignInAccount);
    }

    @Override
    public void onGoogleLoginError(String error) {
    }


}
