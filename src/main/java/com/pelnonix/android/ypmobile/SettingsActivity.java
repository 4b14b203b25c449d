/*
 * Builds the settings screen: the save-to-contacts toggle, sign-out and Google-revoke buttons
 * shown by sign-in state, a version label, and links to web pages, other activities and sharing.
 * Button clicks arrive in onClick by view id, and toggle changes arrive in onCheckedChanged. Work
 * that shows blocking dialogs runs through execBG with the task ids, and follow-up steps come back
 * through execUI. runTask dispatches both. Clearing history is a confirmation dialog followed by a
 * toast. Revoking Google access is a confirmation, logging and a server disconnect, followed by a
 * local revoke that clears the session user and coupons. The activity listens to the app session
 * from onCreate to onDestroy and updates the sign-out and revoke buttons when the user entry
 * changes.
 */
package com.pelnonix.android.ypmobile;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ShareCompat;

import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.task.DialogTask;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.dialog.ClearSearchHistoryDialog;
import com.pelnonix.android.ypmobile.dialog.RevokeGoogleUserDialog;
import com.pelnonix.android.ypmobile.dialog.SignOutConfirmationDialog;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.intent.SignInIntent;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.login.GoogleUserDisconnectTask;
import com.pelnonix.android.ypmobile.util.BuildUtil;
import com.pelnonix.android.ypmobile.view.BPPSecondaryActionItem;
import com.pelnonix.androidtablet.ypmobile.R;

public class SettingsActivity extends YPContainerActivity implements View.OnClickListener, Session.Listener, CompoundButton.OnCheckedChangeListener {

    /**
     * Ids passed to execBG or execUI and dispatched in runTask.
     */
    private static final int TASK_SETTINGS_CLEAR_SEARCH_HISTORY = 0;
    private static final int TASK_SETTINGS_POST_CLEAR_SEARCH_HISTORY = 1;
    private static final int TASK_SETTINGS_REVOKE_GOOGLE_USER_CONFIRMATION = 2;
    private static final int TASK_SETTINGS_REVOKE_GOOGLE_USER = 3;
    private static final int TASK_SETTINGS_FINISH_AND_SHOW_SIGN_IN = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Paired with removeListener in onDestroy so the session stops calling this activity after
        // it is destroyed.
        Data.appSession().addListener(this);

        // Attaches the listener from LogClickListener to the views under the window's decor view.
        // The explicit registrations below set it again on specific items.
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));

        // The toggle starts from the stored preference. Its change listener is attached after
        // setChecked, so this initial value does not trigger onCheckedChanged and write itself
        // back.
        boolean saveToMyBook = Data.userSettings().saveToMyBook().get();
        SwitchCompat addToContactsToggle = (SwitchCompat)findViewById(R.id.settings_add_to_contacts_toggle);
        addToContactsToggle.setChecked(saveToMyBook);
        addToContactsToggle.setOnCheckedChangeListener(LogClickListener.get(this));

        User user = Data.appSession().getUser();
        // The revoke option is shown only while the user is signed in to Google.
        findViewById(R.id.settings_google_revoke).setVisibility(user != null && user.isSignedInToGoogle(this) ? View.VISIBLE : View.GONE);

        Button btnSignOut = ((Button) findViewById(R.id.settings_signout));
        if (user != null && user.isSignedInToYP()) {
            // The first of the four leading spaces is replaced by the sign-out icon through the
            // span over range 0 to 1, which leaves three spaces between the icon and the text.
            Spannable spanRichText = new SpannableString("    Sign Out");
            spanRichText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.ic_settings_sign_out, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnSignOut.setText(spanRichText);
            btnSignOut.setVisibility(View.VISIBLE);
        }else{
            btnSignOut.setVisibility(View.GONE);
        }

        // Tapping the version label copies the unique app id to the clipboard (see onClick).
        View versionView = findViewById(R.id.settings_version);
        ((TextView)versionView).setText(buildVersionString());
        versionView.setOnClickListener(this);

        BPPSecondaryActionItem receiveNotifications = (BPPSecondaryActionItem) findViewById(R.id.settings_receive_push_notifications);
        receiveNotifications.setDrawableAndTitle(R.drawable.ic_settings_notifications, "Notifications");
        receiveNotifications.setOnClickListener(LogClickListener.get(this));
        receiveNotifications.hideTopBoarderLine();

        BPPSecondaryActionItem rateApp = (BPPSecondaryActionItem)findViewById(R.id.settings_rate_app);
        rateApp.setTitle(getString(R.string.rate_app), true);
        rateApp.setOnClickListener(LogClickListener.get(this));
        rateApp.hideTopBoarderLine();
        rateApp.showBottomBoarderLine();

        BPPSecondaryActionItem advertiseWithUs = (BPPSecondaryActionItem)findViewById(R.id.settings_advertise_with_us);
        advertiseWithUs.setTitle(getString(R.string.advertise_with_us), true);
        advertiseWithUs.setOnClickListener(LogClickListener.get(this));
        advertiseWithUs.showBottomBoarderLine();

        logPageView();
        setUpToolbar();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Logs a page view on every resume; logPageView in onCreate runs only once per instance.
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.settings_pagename));
        // Remove the default toolbar title
        getActionBarToolbar().setTitle(null);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no session callback reaches a destroyed activity.
        Data.appSession().removeListener(this);
        super.onDestroy();
    }

    private void setUpToolbar() {
        ViewGroup toolbar = getActionBarToolbar();
        // Inflated without a parent and attached to the toolbar at the end of this method.
        View customLink = getLayoutInflater().inflate(R.layout.toolbar_actionbar, null);

        enableToolbarSearchBackButton(customLink);
        reformToolbarTitle(getString(R.string.settings), customLink, false);

        toolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.SETTINGS);
        toolbar.addView(customLink);
    }

    /**
     * Produces "Current Version: " plus the package's version name and a fixed " (3)" suffix.
     */
    private String buildVersionString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Current Version: ");
        buffer.append(AppUtil.getVersionName(this, getPackageName()));
        buffer.append(" (3)");

        return buffer.toString();
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.settings_ccpa:
                onClickCCPA(v);
                break;
            case R.id.settings_email_feedback:
                onClickEmailFeedback(v);
                break;
            case R.id.settings_google_revoke:
                onClickRevokeGoogleUser();
                break;
            case R.id.settings_legal:
                onClickLegalNotices(v);
                break;
            case R.id.settings_privacy:
                onClickPrivacyPolicy(v);
                break;
            case R.id.settings_rate_app:
                onClickRateApp();
                break;
            case R.id.settings_share_app:
                onClickShareApp();
                break;
            case R.id.settings_terms:
                onClickTermsOfUse(v);
                break;
            case R.id.settings_attribution:
                onClickAttributions(v);
                break;
            case R.id.settings_signout:
                onClickSignOut();
                break;
            case R.id.settings_receive_push_notifications:
                onClickNotifications();
                break;
            case R.id.settings_version:
                AppUtil.copyClipboard(this, Data.appSettings().uniqueAppId().get());
                break;
            case R.id.settings_advertise_with_us:
                this.onClickAdvertiseWithUs(v);
                break;
            case R.id.settings_clear_search_history:
                execBG(TASK_SETTINGS_CLEAR_SEARCH_HISTORY);
                break;
        }
    }

    private void onClickSignOut() {
        User user = Data.appSession().getUser();
        // The confirmation dialog is shown only for YP sign-in. Coupons are cleared as soon as it
        // opens, before the user answers.
        if (user.isSignedInToYP()) {
            SignOutConfirmationDialog signOutConfirmationDialog = SignOutConfirmationDialog.newInstance();
            signOutConfirmationDialog.show(getSupportFragmentManager(), "signout");
            Data.myBookSession().setCoupons(null);
        }
    }

    private void onClickRateApp() {
        // Any failure to open the store, not just a missing activity, ends in a message dialog.
        try {
            startActivity(BuildUtil.getStoreIntent(this, getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            showMessageDialog("This little piggy couldn't get to the market.");
        }
    }

    private void onClickShareApp() {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setType("text/plain");
        builder.setSubject("Try YP app");
        builder.setChooserTitle("Share with");
        builder.setText("Search millions of local businesses and find everything you need in one app. It's free!\nhttp://www.directory.example/downloadtheapp?from=soc-app-android");
        builder.startChooser();
    }

    private void onClickAdvertiseWithUs(View view) {
        String advertiseURL = getString(R.string.advertise_url);
        WebViewIntent intent = new WebViewIntent(this);
        intent.setTitle("Advertise with YP");
        intent.setUrl(advertiseURL);
        intent.setUrlInternal(true);
        startActivity(intent);
    }

    private void onClickEmailFeedback(View view) {
        String version = AppUtil.getVersionName(this, getPackageName());
        String address = getString(R.string.feedback_email);
        String subject = "Feedback from YP " + version + " for Android";
        // With no app able to handle the email intent, a feature-unavailable dialog is shown
        // instead.
        try {
            Intent intent = AppUtil.getEmailIntent(address, subject, null);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessageDialog(getString(R.string.feature_not_available_title), getString(R.string.feature_not_available_message));
        }
    }

    private void onClickRevokeGoogleUser() {
        // Goes through execBG because the confirmation in runTaskRevokeGoogleUserConfirmation
        // waits for the user's choice.
        execBG(TASK_SETTINGS_REVOKE_GOOGLE_USER_CONFIRMATION);
    }

    private void onClickTermsOfUse(View view) {
        String termsUrl = getString(R.string.terms_url);
        WebViewIntent intent = new WebViewIntent(this);
        intent.setTitle("Terms of Use");
        intent.setUrl(termsUrl);
        intent.setUrlInternal(true);
        startActivity(intent);
    }

    private void onClickPrivacyPolicy(View view) {
        String policyUrl = getString(R.string.policy_url);
        WebViewIntent intent = new WebViewIntent(this);
        intent.setTitle("Privacy Policy");
        intent.setUrl(policyUrl);
        intent.setUrlInternal(true);
        startActivity(intent);
    }

    private void onClickLegalNotices(View view) {
        String noticesUrl = getString(R.string.notices_url);
        WebViewIntent intent = new WebViewIntent(this);
        intent.setTitle("Legal Notices");
        intent.setUrl(noticesUrl);
        intent.setUrlInternal(true);
        startActivity(intent);
    }

    private void onClickCCPA(View view) {
        String ccpaUrl = getString(R.string.ccpa_url);
        boolean isAppliedForThisUser = Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get();
        // Appends the CCPA preference as a flag to the URL: the URL plus "1" when sharing is
        // allowed, otherwise plus "0".
        ccpaUrl += isAppliedForThisUser ? "1" : "0";
        WebViewIntent intent = new WebViewIntent(this);
        intent.setTitle(getString(R.string.ccpa));
        intent.setUrl(ccpaUrl);
        intent.setUrlInternal(true);
        startActivity(intent);
    }

    private void onClickAttributions(View view) {
        startActivity(new Intent(this, AttributionActivity.class));
    }

    private void onClickNotifications() {
        Intent intent = new Intent(this,NotificationsActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the add-to-contacts toggle is handled; other compound buttons are ignored.
        int id = buttonView.getId();
        switch (id) {
            case R.id.settings_add_to_contacts_toggle:
                onToggleChangedAddToContacts(isChecked);
                break;
            default:
                break;
        }
    }

    private void onToggleChangedAddToContacts(boolean isChecked) {
        Data.userSettings().saveToMyBook().set(isChecked);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // The search key opens search and is consumed; all other keys fall through to the
            // default handling.
            case KeyEvent.KEYCODE_SEARCH:
                startActivity(new SearchIntent(this));
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void runTask(int taskId, Object... data) {
        // Any exception from a task is printed and not propagated to the caller of runTask.
        try {
            switch (taskId) {
                case TASK_SETTINGS_CLEAR_SEARCH_HISTORY:
                    runTaskClearSearchHistory(data);
                    break;
                case TASK_SETTINGS_POST_CLEAR_SEARCH_HISTORY:
                    runTaskToastHistoryCleared(data);
                    break;
                case TASK_SETTINGS_REVOKE_GOOGLE_USER_CONFIRMATION:
                    runTaskRevokeGoogleUserConfirmation(data);
                    break;
                case TASK_SETTINGS_REVOKE_GOOGLE_USER:
                    runTaskRevokeGoogleUser(data);
                    break;
                case TASK_SETTINGS_FINISH_AND_SHOW_SIGN_IN:
                    runTaskFinishAndShowSignIn(data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskClearSearchHistory(Object... data) {
        try {
            DialogTask task = new DialogTask(this);
            task.setDialog(ClearSearchHistoryDialog.class);

            // execute returns the pressed button. Only the positive button clears the history, and
            // the toast is sent through execUI so it is shown from the UI side.
            int choice = task.execute();
            if (choice == DialogInterface.BUTTON_POSITIVE) {
                Data.appSettings().searchHistory().set(null);
                execUI(TASK_SETTINGS_POST_CLEAR_SEARCH_HISTORY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskToastHistoryCleared(Object... data) {
        Toast.makeText(this, "Your search history has been cleared!", Toast.LENGTH_SHORT).show();
    }

    private void runTaskRevokeGoogleUserConfirmation(Object... data) {
        User user = Data.appSession().getUser();
        // The user may be signed in to YP without being signed in to Google
        if (user != null && user.isSignedInToYP() && user.isSignedInToGoogle(this)) {
            try {
                DialogTask task = new DialogTask(this);
                task.setDialog(RevokeGoogleUserDialog.class);
                int choice = task.execute();
                // Any answer except the positive button, including a dismissal, stops the revoke.
                if (choice != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }

                // The adms and ypcst click logs both carry the same link code.
                Bundle logData = new Bundle();
                logData.putString("prop6", "2159");
                logData.putString("eVar6", "2159");

                logData.putString("prop8", "settings");
                logData.putString("eVar8", "settings");

                logData.putString("pagename", "settings");
                Log.admsClick(this, logData);

                Bundle params = new Bundle();
                params.putString("linkType", "2159");
                Log.ypcstClick(this, params);

                GoogleUserDisconnectTask googleUserDisconnectTask = new GoogleUserDisconnectTask(this);
                // The server disconnect uses the session user's access token before the local
                // revoke below clears that user.
                googleUserDisconnectTask.setOAuthToken(user.accessToken.token);
                googleUserDisconnectTask.execute();

                // The local revoke runs through execUI only after the disconnect task's execute
                // call returns without an exception.
                execUI(TASK_SETTINGS_REVOKE_GOOGLE_USER);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runTaskRevokeGoogleUser(Object... data) {
        try {
            getGoogleHelper().revokeAccess(this);
            // Clears the session user and coupons after revoking Google access.
            Data.appSession().setUser(null);
            Data.myBookSession().setCoupons(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runTaskFinishAndShowSignIn(Object... data) {
        // The new intent is still started from this activity after finish, so the sign-in screen
        // opens as this one closes.
        finish();
        SignInIntent intent = new SignInIntent(this);
        intent.afterGoogleUserRevoked(true);
        startActivity(intent);
    }

    @Override
    public void onSessionChanged(Session session, String key) {
        // Only changes to the user entry matter. Both buttons get the same visibility rules used
        // in onCreate.
        if (AppSession.USER.equals(key)) {
            User user = Data.appSession().getUser();
            findViewById(R.id.settings_signout).setVisibility(user != null && user.isSignedInToYP() ? View.VISIBLE : View.GONE);
            findViewById(R.id.settings_google_revoke).setVisibility(user != null && user.isSignedInToGoogle(this) ? View.VISIBLE : View.GONE);
        }
    }

    private void logPageView() {
        Bundle data = new Bundle();
        // The same bundle is reused, so the ypcst call receives both pageName and pageId.
        data.putString("pageName", "settings");
        Log.admsPageView(this, data);
        data.putString("pageId", "731");
        Log.ypcstPageView(this, data);
    }
}
