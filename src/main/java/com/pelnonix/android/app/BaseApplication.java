/*
 * Derives app-wide lifecycle events from two counters that activities update through these
 * callbacks, and announces each event as a local broadcast. The created count drives start and
 * stop, and the started count drives resume and pause. A configuration change in progress
 * suppresses the pause and the resume that would otherwise fire around it. The counts only stay
 * balanced if every activity reports each stage in lifecycle order, as BaseActivity does.
 */
package com.pelnonix.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.pelnonix.android.util.AppUtil;

public abstract class BaseApplication extends MultiDexApplication {
    protected int m_activitiesCreated;
    private int m_activitiesStarted;
    private boolean m_applicationRestarted;
    private boolean m_configurationChanging;

    public void onCreate() {
        super.onCreate();
        // The last seen version code is kept in private preferences; a stored 0 means there was no
        // earlier run. For example, stored 5 and current 7 gives onApplicationUpdated(5, 7) and
        // then stores 7. A lower current version fires neither callback, but it is still written
        // back.
        SharedPreferences prefs = getSharedPreferences("application", MODE_PRIVATE);
        int version = AppUtil.getVersionCode(BaseApplication.this, getPackageName());
        int prevVersion = prefs.getInt("version", 0);
        if (prevVersion == 0) {
            onApplicationInstalled(version);
        } else if (prevVersion < version) {
            onApplicationUpdated(prevVersion, version);
        }
        if (version != prevVersion) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("version", version);
            ed.apply();
        }
        // The install and update broadcasts above are sent synchronously before this hook runs, so
        // receivers registered inside it do not get them.
        registerLocalBroadcastReceivers();
        onApplicationCreated();
    }

    public void onActivityCreated(Activity activity) {
        ++m_activitiesCreated;
        // The first created activity starts the application and clears any leftover restart flag.
        if (m_activitiesCreated == 1) {
            onApplicationStart();
            m_applicationRestarted = false;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        --m_activitiesCreated;
        // Stop needs the last activity to be finishing, so a destroy caused by recreation does not
        // end the application.
        if (m_activitiesCreated == 0 && activity.isFinishing()) {
            onApplicationStop();
        }
    }

    public void onActivityRestarted(Activity activity) {
        // True only when an activity restarts while none are started, meaning the app is returning
        // from the background. onActivityStarted then reports a resume with isStarting false.
        m_applicationRestarted = (m_activitiesStarted == 0);
    }

    public void onActivityStarted(Activity activity) {
        ++m_activitiesStarted;
        // The flag left by the last stop is used up here. On a rotation, the stop sets it and
        // skips the pause; the new activity's start sees it, skips the resume, and the flag is
        // cleared.
        boolean configChanging = m_configurationChanging;
        m_configurationChanging = false;
        if (m_activitiesStarted == 1 && !configChanging) {
            onApplicationResume(!m_applicationRestarted);
        }
    }

    public void onActivityResumed(Activity activity) {
    }

    @SuppressLint("NewApi")
    public void onActivityStopped(Activity activity) {
        --m_activitiesStarted;
        // isChangingConfigurations exists only from Honeycomb on; on older systems the flag stays
        // false and every background transition is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            m_configurationChanging = activity.isChangingConfigurations();
        }
        if (m_activitiesStarted == 0 && !m_configurationChanging) {
            onApplicationPause(activity.isFinishing());
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    protected void onApplicationInstalled(int currentVersion) {
        Intent intent = new Intent(
                "com.pelnonix.android.APPLICATION_INSTALL");
        intent.putExtra("currentVersion", currentVersion);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationUpdated(int oldVersion, int currentVersion) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_UPDATE");
        intent.putExtra("oldVersion", oldVersion);
        intent.putExtra("currentVersion", currentVersion);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationCreated() {
        LocalBroadcast.send(this, "com.pelnonix.android.APPLICATION_CREATE");
    }

    protected void onApplicationStart() {
        LocalBroadcast.send(this, "com.pelnonix.android.APPLICATION_START");
    }

    protected void onApplicationResume(boolean starting) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_RESUME");
        intent.putExtra("isStarting", starting);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationPause(boolean stopping) {
        Intent intent = new Intent("com.pelnonix.android.APPLICATION_PAUSE");
        intent.putExtra("isStopping", stopping);
        LocalBroadcast.send(this, intent);
    }

    protected void onApplicationStop() {
        LocalBroadcast.send(this, "com.pelnonix.android.APPLICATION_STOP");
    }

    protected void registerLocalBroadcastReceivers() {
    }

}
