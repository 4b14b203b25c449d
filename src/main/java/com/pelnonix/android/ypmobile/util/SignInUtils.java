/*
 * Drives a sign-in landing screen by queuing numbered codes with execBG and execUI, which runTask
 * dispatches to steps. Email sign-in, sign-up and OOBE sign-up dim the content (code 5), run a
 * login task, then either set RESULT_OK and finish (code 0) or restore the content (code 6).
 * Facebook and Google results arrive through listener callbacks. Codes 3 and 4 resolve a User and
 * store it in the app session, then the opt-in step (code 7) runs before finishing. mLaunchedFrom
 * changes the finish step and the analytics labels.
 */
package com.pelnonix.android.ypmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelnonix.android.libhelper.facebook.FacebookHelper;
import com.pelnonix.android.libhelper.facebook.IFBLoginListener;
import com.pelnonix.android.libhelper.google.IGoogleLoginListener;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.ypmobile.YPActivity;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.task.OOBESignUpLandingTask;
import com.pelnonix.android.ypmobile.task.login.JoinActivityTask;
import com.pelnonix.android.ypmobile.task.login.OptInActivityTask;
import com.pelnonix.android.ypmobile.task.login.SignInActivityTask;
import com.pelnonix.android.ypmobile.task.login.UserFromFacebookLoginTask;
import com.pelnonix.android.ypmobile.task.login.UserFromGoogleLoginTask;
import com.pelnonix.androidtablet.ypmobile.R;

public class SignInUtils extends TasksUtils {
    /**
     * With 1, runTaskFinish keeps the activity open and Google and Facebook clicks are tagged
     * sign_up. Any other value, 0 by default, finishes the activity and tags them oobe_sign_in.
     */
    private int mLaunchedFrom;
    private final Activity parentActivity;

    private final Context mContext;

    /**
     * context is cast to Activity here and to YPActivity on the Google paths, so it must be both.
     * The fragment manager goes to TasksUtils for the loading and message dialogs.
     */
    public SignInUtils(Context context, FragmentManager fragmentManager) {
        mContext = context;
        parentActivity = (Activity) context;
        setFragmentManager(fragmentManager);
    }


    /**
     * Attach to the landing screen's views; a view whose id matches no case is ignored.
     */
    public View.OnClickListener mViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.join_landing_sign_up_btn:
                    onClickSignUp();
                    break;
                case R.id.join_landing_sign_in_tv:
                    onClickSignIn();
                    break;
                case R.id.join_sign_in_landing_skip:
                    onClickSkip();
                    break;
                case R.id.join_landing_fb_btn:
                    onClickFacebookSignIn();
                    break;
                case R.id.join_landing_google_btn:
                    onClickGoogleSignIn();
                    break;
            }
        }
    };

    public void setLaunchedFrom(int launchedFrom) {
        mLaunchedFrom = launchedFrom;
    }

    /**
     * Takes the Intent returned to the activity after loginToGoogle. The Google helper parses it
     * and reports to mGoogleLoginListener, which starts code 4.
     */
    public void handleGoogleSignInResult(Intent data) {
        ((YPActivity) mContext).getGoogleHelper().handleSignInResult(data, mGoogleLoginListener);
    }

    /**
     * The Facebook helper calls this after loginToFacebook; on success the AccessToken becomes the
     * only argument of code 3.
     */
    public IFBLoginListener mfbLoginListener = new IFBLoginListener() {
        @Override
        public void onFBLoginSuccess(AccessToken token) {
            execBG(3, token);
        }

        @Override
        public void onFBLoginError(String message) {
        }
    };

    /**
     * On success the GoogleSignInAccount becomes the only argument of code 4, where its email is
     * used to fetch an OAuth token.
     */
    public IGoogleLoginListener mGoogleLoginListener = new IGoogleLoginListener() {
        @Override
        public void onGoogleLoginSuccess(GoogleSignInAccount account) {
            execBG(4, account);
        }

        @Override
        public void onGoogleLoginError(String message) {
        }
    };

    /**
     * Unlike the email flows, the content is not dimmed here; the result comes back later through
     * mfbLoginListener.
     */
    private void onClickFacebookSignIn() {
        FacebookHelper.getInstance(mContext).loginToFacebook(((Activity) mContext), mfbLoginListener);
        logClickfacebookSignUp();
    }

    private void onClickGoogleSignIn() {
        ((YPActivity) mContext).getGoogleHelper().loginToGoogle(parentActivity);
        logClickGoogleSignUp();
    }

    /**
     * Queues the sign-in task and the dimming step. runTaskYPSignIn later either closes the screen
     * or restores the content with code 6.
     */
    public void onClickSignIn() {
        execBG(1);
        execUI(5);
        logClickSignIn();
    }

    public void onClickSignUp() {
        execBG(2);
        execUI(5);
        logClickSignUp();
    }

    public void onClickOOBESignUp() {
        execBG(8);
        execUI(5);
        logClickSignUp();
    }

    /**
     * RESULT_OK is set before code 0 so it is in place when runTaskFinish closes the activity.
     * With mLaunchedFrom 1 the activity stays open and code 0 only restores full opacity.
     */
    public void onClickSkip() {
        Data.appSettings().oobeFirstTime().set(false);
        logClickSkip();
        parentActivity.setResult(Activity.RESULT_OK);
        execUI(0);

    }

    /**
     * Codes: 0 finish, 1 email sign-in, 2 sign-up, 3 Facebook login, 4 Google login, 5 dim
     * content, 6 restore content, 7 opt-in, 8 OOBE sign-up. Unknown codes do nothing, and any
     * exception is printed and swallowed here.
     */
    @Override
    public void runTask(int what, Object... args) {
        try {
            switch (what) {
                case 0:
                    runTaskFinish();
                    break;
                case 1:
                    runTaskYPSignIn();
                    break;
                case 2:
                    runTaskYPSignUp();
                    break;
                case 3:
                    runTaskFacebookLogin(args);
                    break;
                case 4:
                    runTaskGoogleLogin(args);
                    break;
                case 5:
                    runTaskHideContentView();
                    break;
                case 6:
                    runTaskShowContentView();
                    break;
                case 7:
                    runTaskShowOptIn();
                    break;
                case 8:
                    runTaskOOBESignIn();
                    break;
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }

    }

    private void runTaskFinish() {
        // Any value other than 1 clears the first-run flag and closes the activity; 1 leaves it
        // open and just undoes the dimming from code 5.
        if (mLaunchedFrom != 1) {
            Data.appSettings().oobeFirstTime().set(false);
            parentActivity.finish();
        } else {
            execUI(6);
        }
    }

    private void runTaskShowOptIn() {
        try {
            User user = Data.appSession().getUser();
            // Opt-in runs for a first-time login or a profile with no zip, the same profiles the
            // social logins store with setUserWithoutSessionChange. Its returned User is the one
            // checked below.
            if (user != null && (user.profile.firstTimeLogin || TextUtils.isEmpty(user.profile.zip))) {
                user = new OptInActivityTask(mContext).execute();
            }
            // A null user, from an empty session or from the opt-in task, leaves the screen as it
            // is, neither closed nor restored.
            if (user != null) {
                parentActivity.setResult(Activity.RESULT_OK);
                execUI(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskYPSignIn() {
        try {

            // A null User means the sign-in did not complete, and the screen is restored instead
            // of closed.
            User user = new SignInActivityTask(mContext).execute();

            if (user != null) {
                Data.appSettings().oobeFirstTime().set(false);
                parentActivity.setResult(Activity.RESULT_OK);
                execUI(0);
            } else {
                execUI(6);
            }

        } catch (Exception e) {
            e.printStackTrace();
            execUI(6);
        }
    }

    private void runTaskOOBESignIn() {

        try {
            // Only RESULT_OK closes the screen. Any other code brings the content back.
            if (new OOBESignUpLandingTask(mContext).execute().code == Activity.RESULT_OK) {
                parentActivity.setResult(Activity.RESULT_OK);
                execUI(0);
            } else {
                execUI(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            execUI(6);
        }
    }

    private void runTaskYPSignUp() {
        try {
            User user = new JoinActivityTask(mContext).execute();

            if (user != null) {
                // New email accounts are reported with 1, the same value used for first-time
                // Facebook and Google logins.
                LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Email");
                parentActivity.setResult(Activity.RESULT_OK);
                execUI(0);
            } else {
                execUI(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            execUI(6);
        }
    }

    private void runTaskFacebookLogin(Object... args) {
        AccessToken accessToken = (AccessToken) args[0];
        try {

            showLoadingDialog();
            UserFromFacebookLoginTask task = new UserFromFacebookLoginTask(mContext, true, true);
            task.setFBAccessToken(accessToken);
            User user = task.execute();
            // The loading dialog is hidden before branching and again in the catch block, so it is
            // dismissed on either outcome.
            hideLoadingDialog();
            if (user != null) {
                // The same instance as the session user needs no update. A complete profile (not
                // first-time, zip set) goes to setUser, otherwise setUserWithoutSessionChange is
                // used and code 7 then runs opt-in for it.
                if (user == Data.appSession().getUser()) {
                    // OK.
                } else {

                    if (!user.profile.firstTimeLogin && !TextUtils.isEmpty(user.profile.zip)) {
                        Data.appSession().setUser(user);
                    } else {
                        Data.appSession().setUserWithoutSessionChange(user);
                    }
                }
                // The second argument is 1 for a first-time login and 2 otherwise, with the
                // provider as label.
                if (user.profile.firstTimeLogin) {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Facebook");
                } else {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Facebook");
                }
                // Success moves to opt-in rather than straight to code 0; runTaskShowOptIn reads
                // the user from Data.appSession().
                execBG(7);
            } else {
                execUI(6);
                showMessageDialog(mContext.getString(R.string.login_fb_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
            execUI(6);
            showMessageDialog(mContext.getString(R.string.login_fb_error));
        }

    }

    private void runTaskGoogleLogin(Object... args) {
        GoogleSignInAccount account = (GoogleSignInAccount) args[0];
        try {

            showLoadingDialog();
            // Scope requested from GoogleAuthUtil: the profile scope plus email, in the
            // "oauth2:"-prefixed form getToken expects.
            String scope = "oauth2:https://www.googleapis.com/auth/plus.me email";
            // getToken is a blocking call, and any failure in it lands in the catch block below
            // with the Google error message.
            String token = GoogleAuthUtil.getToken(mContext, account.getEmail(), scope);

            UserFromGoogleLoginTask task = new UserFromGoogleLoginTask(mContext, true);

            task.setGoogleAccessToken(token);
            task.setGoogleAccountName(account.getEmail());
            User user = task.execute();
            hideLoadingDialog();
            if (user != null) {
                if (user == Data.appSession().getUser()) {
                    // OK.
                } else {
                    if (!user.profile.firstTimeLogin && !TextUtils.isEmpty(user.profile.zip)) {
                        Data.appSession().setUser(user);
                    } else {
                        Data.appSession().setUserWithoutSessionChange(user);
                    }
                }

                // The Google path clears the first-run flag as soon as a user is returned, before
                // opt-in.
                Data.appSettings().oobeFirstTime().set(false);
                if (user.profile.firstTimeLogin) {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 1, "Google");
                } else {
                    LocalyticsLogging.getInstance().sendYPUserId(user, 2, "Google");
                }
                execBG(7);
            } else {
                execUI(6);
                showMessageDialog(mContext.getString(R.string.login_google_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
            execUI(6);
            showMessageDialog(mContext.getString(R.string.login_google_error));
        }

    }


    private void runTaskHideContentView() {
        // Dims the activity's whole content root to 30% opacity while a flow runs; code 6 sets it
        // back to fully opaque.
        parentActivity.findViewById(android.R.id.content).setAlpha(0.3f);
    }

    private void runTaskShowContentView() {
        parentActivity.findViewById(android.R.id.content).setAlpha(1.0f);
    }

    /**
     * Each log method sends two events. The first is an admsClick bundle with the click code in
     * prop6/eVar6 and the page name in prop8/eVar8. The second is a ypcstClick bundle with the
     * same code as linkType.
     */
    private void logClickSignUp() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "165");
        bundle.putString("eVar6", "165");
        bundle.putString("prop8", "oobe_sign_in");
        bundle.putString("eVar8", "oobe_sign_in");
        Log.admsClick(mContext, bundle);

        Bundle cstBundle = new Bundle();
        cstBundle.putString("linkType", "165");
        Log.ypcstClick(mContext, cstBundle);
    }

    /**
     * The Google and Facebook click logs choose the page name by mLaunchedFrom: sign_up for 1,
     * oobe_sign_in otherwise.
     */
    private void logClickGoogleSignUp() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "526");
        bundle.putString("eVar6", "526");
        if (mLaunchedFrom == 1) {
            bundle.putString("prop8", "sign_up");
            bundle.putString("eVar8", "sign_up");
        } else {
            bundle.putString("prop8", "oobe_sign_in");
            bundle.putString("eVar8", "oobe_sign_in");
        }

        Log.admsClick(mContext, bundle);

        Bundle cstBundle = new Bundle();
        cstBundle.putString("linkType", "526");
        Log.ypcstClick(mContext, cstBundle);
    }

    private void logClickfacebookSignUp() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "1500");
        bundle.putString("eVar6", "1500");
        if (mLaunchedFrom == 1) {
            bundle.putString("prop8", "sign_up");
            bundle.putString("eVar8", "sign_up");
        } else {
            bundle.putString("prop8", "oobe_sign_in");
            bundle.putString("eVar8", "oobe_sign_in");
        }

        Log.admsClick(mContext, bundle);

        Bundle cstBundle = new Bundle();
        cstBundle.putString("linkType", "1500");
        Log.ypcstClick(mContext, cstBundle);
    }


    private void logClickSignIn() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "164");
        bundle.putString("eVar6", "164");
        bundle.putString("prop8", "oobe_sign_in");
        bundle.putString("eVar8", "oobe_sign_in");
        Log.admsClick(mContext, bundle);

        Bundle cstBundle = new Bundle();
        cstBundle.putString("linkType", "164");
        Log.ypcstClick(mContext, cstBundle);
    }

    private void logClickSkip() {
        Bundle bundle = new Bundle();
        bundle.putString("prop6", "464");
        bundle.putString("eVar6", "464");
        bundle.putString("prop8", "oobe_sign_in");
        bundle.putString("eVar8", "oobe_sign_in");
        Log.admsClick(mContext, bundle);

        Bundle cstBundle = new Bundle();
        cstBundle.putString("linkType", "464");
        Log.ypcstClick(mContext, cstBundle);
    }
}
