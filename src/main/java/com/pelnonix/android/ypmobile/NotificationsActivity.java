/*
 * A settings screen with four switches. Three email subscription switches are kept on the server
 * for the signed-in user, and one push-notification switch is stored in local user settings and
 * limited by the system's notification permission. Each switch change goes through
 * onCheckedChanged and updatePreference to a per-switch handler, which updates mEmailSubscription
 * and then calls execBG(0, false) to send the flags. runTask handles the same ids that are passed
 * to execBG and execUI: 0 loads or saves subscriptions, 1 redraws the switches, and 2 shows a
 * toast. A change of the session's user resets all three email switches.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelnonix.android.libhelper.localytics.LocalyticsLogging;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.User;
import com.pelnonix.android.ypmobile.data.session.AppSession;
import com.pelnonix.android.ypmobile.enums.ToolbarLogScreen;
import com.pelnonix.android.ypmobile.intent.SearchIntent;
import com.pelnonix.android.ypmobile.intent.SignUpOptionsIntent;
import com.pelnonix.android.ypmobile.log.Log;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.android.ypmobile.task.EmailSubscriptionUpdateTask;
import com.pelnonix.androidtablet.ypmobile.R;

public class NotificationsActivity extends YPContainerActivity implements CompoundButton.OnCheckedChangeListener, Session.Listener
{
    /**
     * Inside the anonymous Firebase listener, this refers to the listener, so this field supplies
     * the Activity that copyClipboard needs.
     */
    private Activity activity = this;
    /**
     * Read again in onResume, because the user may change the permission on the system page opened
     * by launchAppsNotificationSettings and then come back.
     */
    private boolean mSystemNotificationSetting;
    private boolean mUserSignedIn;
    /**
     * Index 0 is tips and ideas, 1 is surveys and feedback, and 2 is activity updates; the whole
     * array is replaced by the result of EmailSubscriptionUpdateTask.execute.
     */
    private Boolean[] mEmailSubscription;
    /**
     * The last switch that changed; showSignUpScreen reads it to turn that same switch back off.
     */
    private int updatePreferenceId;
    private View mNotificationNDealToggleView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSystemNotificationSetting = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // Paired with removeListener in onDestroy, so onSessionChanged only reaches a live screen.
        Data.appSession().addListener(this);
        setContentView(R.layout.activity_notifications);
        ViewUtil.addOnClickListeners(getWindow().getDecorView(), LogClickListener.get(this));
        // All three start off until the first server load replaces the array.
        mEmailSubscription = new Boolean[] {false, false, false};
        ((SwitchCompat)findViewById(R.id.email_tips_n_ideas_toggle)).setOnCheckedChangeListener(this);
        ((SwitchCompat)findViewById(R.id.email_surveys_n_feedback_toggle)).setOnCheckedChangeListener(this);
        ((SwitchCompat)findViewById(R.id.email_activity_updates_toggle)).setOnCheckedChangeListener(this);
        // Kept in a field because onResume sets this switch again on each return.
        mNotificationNDealToggleView = findViewById(R.id.notifications_deals_n_tips_toggle);
        ((SwitchCompat)mNotificationNDealToggleView).setOnCheckedChangeListener(this);
        User user = Data.appSession().getUser();
        // Decides whether an email switch saves to the server or sends the user to sign-up.
        mUserSignedIn = user != null && user.isSignedInToYP();
        // Passing true asks for the saved subscriptions with no post values, and after that
        // execUI(1) redraws the switches from the result.
        execBG(0, true);
        findViewById(R.id.notifications_deals_n_tips_toggle_label).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    copyFirebaseTokenForPushNotification();
                }
            });
        logPageView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mSystemNotificationSetting = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // The switch shows on only when the stored choice and the system permission are both true;
        // for example, stored true with permission off gives unchecked. setChecked fires
        // onCheckedChanged when the state actually changes.
        boolean isNotificationToggleCheck = Data.userSettings().receivePushNotification().get()
            & mSystemNotificationSetting;
        ((SwitchCompat)mNotificationNDealToggleView).setChecked(isNotificationToggleCheck);
        LocalyticsLogging.getInstance().eventPageView(getString(R.string.notifications_pagename));
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle("Notifications");
        toolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.NOTIFICATIONS);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Data.appSession().removeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value)
    {
        // Stored before dispatching so that showSignUpScreen can find the switch that triggered
        // the change.
        updatePreferenceId = compoundButton.getId();
        updatePreference(value);
    }

    private void updatePreference(boolean value)
    {
        switch (updatePreferenceId)
        {
            case R.id.email_tips_n_ideas_toggle:
            {
                onToggleTipsNDealsEmail(value);
            }
            break;
            case R.id.email_surveys_n_feedback_toggle:
            {
                onToggleSurveyNFeedbackEmail(value);
            }
            break;
            case R.id.email_activity_updates_toggle:
            {
                onToggleActivityUpdatedEmail(value);
            }
            break;
            case R.id.notifications_deals_n_tips_toggle:
            {
                onToggleReceivePushNotification(value);
            }
            break;
        }
    }

    private void updateAllPreference(boolean value)
    {
        // The array is set before the switches, so the onCheckedChanged calls fired by setChecked
        // find no difference (when signed in) or a false value (when signed out) and queue
        // nothing. Only the single call below sends a save.
        mEmailSubscription[0] = mEmailSubscription[1] = mEmailSubscription[2] = value;
        ((SwitchCompat)findViewById(R.id.email_tips_n_ideas_toggle)).setChecked(value);
        ((SwitchCompat)findViewById(R.id.email_activity_updates_toggle)).setChecked(value);
        ((SwitchCompat)findViewById(R.id.email_surveys_n_feedback_toggle)).setChecked(value);
        if (mUserSignedIn)
        {
            execBG(0, false);
        }
    }

    private void onToggleTipsNDealsEmail(boolean value)
    {
        // Saving only on a real change also skips the echo from runTaskUpdateUI, which sets
        // switches to the values already stored. When signed out, turning a switch on undoes it
        // and opens sign-up; turning it off does nothing.
        if (mUserSignedIn)
        {
            if (value != mEmailSubscription[0])
            {
                mEmailSubscription[0] = value;
                execBG(0, false);
            }
        }
        else if (value)
        {
            showSignUpScreen();
        }
    }

    private void onToggleSurveyNFeedbackEmail(boolean value)
    {
        if (mUserSignedIn)
        {
            if (value != mEmailSubscription[1])
            {
                mEmailSubscription[1] = value;
                execBG(0, false);
            }
        }
        else if (value)
        {
            showSignUpScreen();
        }
    }

    private void onToggleActivityUpdatedEmail(boolean value)
    {
        if (mUserSignedIn)
        {
            if (value != mEmailSubscription[2])
            {
                mEmailSubscription[2] = value;
                execBG(0, false);
            }
        }
        else if (value)
        {
            showSignUpScreen();
        }
    }

    private void onToggleReceivePushNotification(boolean value)
    {
        // The choice is stored in both branches; only turning the switch on while system
        // notifications are off also opens the app's system notification page.
        if (!mSystemNotificationSetting && value)
        {
            Data.userSettings().receivePushNotification().set(value);
            launchAppsNotificationSettings();
        }
        else
        {
            Data.userSettings().receivePushNotification().set(value);
        }
    }

    private void launchAppsNotificationSettings()
    {
        Intent intent = new Intent();
        // Both the older app_package/app_uid extras and the provider APP_PACKAGE extra are set, so
        // whichever key the settings screen reads finds the package.
        intent.setAction( "android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        switch (keycode)
        {
            // The search key opens the search screen and consumes the event.
            case KeyEvent.KEYCODE_SEARCH:
            {
                startActivity(new SearchIntent(this));
                return true;
            }
        }
        return super.onKeyDown(keycode, e);
    }

    private void showSignUpScreen()
    {
        ((SwitchCompat)findViewById(updatePreferenceId)).setChecked(false);
        SignUpOptionsIntent signUpOptionsIntent = new SignUpOptionsIntent(this);
        signUpOptionsIntent.setMessageType(1);
        startActivity(signUpOptionsIntent);
    }

    private void copyFirebaseTokenForPushNotification()
    {
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
            {
                @Override
                public void onComplete(Task<InstanceIdResult> task)
                {
                    // A failed token fetch is dropped without any message to the user.
                    if (!task.isSuccessful())
                    {
                        return;
                    }
                    AppUtil.copyClipboard(activity, task.getResult().getToken());
                }
            });
    }

    @Override
    public void runTask(int task, Object... params)
    {
        // Any exception from a task is printed and swallowed, so a failure here never reaches the
        // caller.
        try
        {
            switch (task)
            {
                case 0:
                    runTaskUpdateUserPreference(params);
                    break;
                case 1:
                    runTaskUpdateUI();
                    break;
                case 2:
                    runTaskToast(params);
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void runTaskUpdateUI()
    {
        ((SwitchCompat)findViewById(R.id.email_tips_n_ideas_toggle)).setChecked(
            mEmailSubscription[0]);
        ((SwitchCompat)findViewById(R.id.email_surveys_n_feedback_toggle)).setChecked(
            mEmailSubscription[1]);
        ((SwitchCompat)findViewById(R.id.email_activity_updates_toggle)).setChecked(
            mEmailSubscription[2]);
        // Uses the same rule as onResume: the stored choice ANDed with the system permission.
        boolean isNotificationToggleCheck = Data.userSettings().receivePushNotification().get()
            & mSystemNotificationSetting;
        ((SwitchCompat)findViewById(R.id.notifications_deals_n_tips_toggle)).setChecked(
            isNotificationToggleCheck);
    }

    private void runTaskUpdateUserPreference(Object[] params)
    {
        // true means load the saved flags; false means post the current mEmailSubscription values.
        boolean isLoadDefaultSubscription = (Boolean)params[0];
        EmailSubscriptionUpdateTask emailSubscriptionUpdateTask = new EmailSubscriptionUpdateTask(
            this);
        User user = Data.appSession().getUser();
        // With no user or no access token, nothing is sent; a load still redraws the switches
        // below, using the current array.
        if (user != null && user.accessToken != null)
        {
            emailSubscriptionUpdateTask.setAccessToken(user.accessToken);
            if (!isLoadDefaultSubscription)
            {
                emailSubscriptionUpdateTask.setPostParams(
                    mEmailSubscription[0],
                    mEmailSubscription[1],
                    mEmailSubscription[2]);
            }
            else
            {
                emailSubscriptionUpdateTask.setPostParams();
            }
            try
            {
                // On success, the server's reply becomes the new set of flags, even after a save.
                mEmailSubscription = emailSubscriptionUpdateTask.execute();
            }
            catch (Exception ex)
            {
                // A failed load shows no message and leaves the flags unchanged; only a failed
                // save shows the toast.
                if (!isLoadDefaultSubscription)
                {
                    execUI(2, "Unable to update email preferences");
                    // Redraws the switches from the server so they show what is saved.
                    execBG(0, true);
                }
            }
        }
        // Only a load redraws the switches, since on a save the switches already show the values
        // that were sent.
        if (isLoadDefaultSubscription)
        {
            execUI(1);
        }
    }

    private void runTaskToast(Object... params)
    {
        // params[0] is the message passed to execUI(2, ...).
        Toast toast = Toast.makeText(this, (String)params[0], Toast.LENGTH_SHORT);
        toast.show();
    }

    private void logPageView()
    {
        Bundle data = new Bundle();
        data.putString("pageName", "new_notification_page");
        Log.admsPageView(this, data);
        // The pageId is added after the first log call, so only the second log receives it.
        data.putString("pageId", "1208");
        Log.ypcstPageView(this, data);
    }

    @Override
    public void onSessionChanged(Session session, String id)
    {
        // Other session ids are ignored. Signing in turns all three email switches on and saves
        // them; signing out turns them all off without any server call, because mUserSignedIn is
        // then false.
        if (AppSession.USER.equals(id))
        {
            User user = Data.appSession().getUser();
            mUserSignedIn = (user != null && user.isSignedInToYP());
            updateAllPreference(mUserSignedIn);
        }
    }
}
