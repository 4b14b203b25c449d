/*
 * Forwards each activity lifecycle callback to the shared BaseApplication and then sends a
 * synchronous local broadcast named for that stage. Every broadcast carries the activity's class
 * name, and the pause, stop and destroy broadcasts also say whether the activity is finishing.
 * Fragments built on the base fragment classes report their own lifecycle back through the empty
 * onFragment hooks, which subclasses may override. onCreate has to run first, because it caches
 * the application object that every later callback uses, and onDestroy clears it.
 */
package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseActivity extends AppCompatActivity {
    private BaseApplication m_application;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the manifest's application class extends
        // BaseApplication.
        m_application = (BaseApplication) getApplication();
        m_application.onActivityCreated(this);
        LocalBroadcast.send(this, createBroadcast(
                "com.pelnonix.android.ACTIVITY_CREATE"));
    }

    protected void onRestart() {
        super.onRestart();
        m_application.onActivityRestarted(this);
        sendBroadcast("com.pelnonix.android.ACTIVITY_RESTART");
    }

    protected void onStart() {
        super.onStart();
        m_application.onActivityStarted(this);
        LocalBroadcast.send(this, createBroadcast(
                "com.pelnonix.android.ACTIVITY_START"));
    }

    protected void onResume() {
        super.onResume();
        m_application.onActivityResumed(this);
        sendBroadcast("com.pelnonix.android.ACTIVITY_RESUME");
    }

    protected void onPause() {
        super.onPause();
        m_application.onActivityPaused(this);
        Intent intent = createBroadcast("com.pelnonix.android.ACTIVITY_PAUSE");
        intent.putExtra("finishing", isFinishing());
        LocalBroadcast.send(this, intent);
    }

    protected void onStop() {
        super.onStop();
        m_application.onActivityStopped(this);
        Intent intent = createBroadcast("com.pelnonix.android.ACTIVITY_STOP");
        intent.putExtra("finishing", isFinishing());
        LocalBroadcast.send(this, intent);
    }

    protected void onDestroy() {
        super.onDestroy();
        m_application.onActivityDestroyed(this);
        // From here on m_application is null, so no lifecycle callback after onDestroy may reach
        // the application through it.
        m_application = null;
        Intent intent = createBroadcast("com.pelnonix.android.ACTIVITY_DESTROY");
        intent.putExtra("finishing", isFinishing());
        LocalBroadcast.send(this, intent);
    }

    private Intent createBroadcast(String action) {
        Intent intent = new Intent(action);
        // Receivers tell activities apart by this class name, since every activity sends the same
        // action strings.
        intent.putExtra("activityName", getClass().getName());
        return intent;
    }

    private void sendBroadcast(String action) {
        LocalBroadcast.send(this, createBroadcast(action));
    }

    /**
     * No-op hooks called by BaseFragment and BaseDialogFragment; subclasses override the ones they
     * need.
     */
    public void onFragmentAttached(Fragment fragment) {
    }

    public void onFragmentCreated(Fragment fragment) {
    }

    public void onFragmentStarted(Fragment fragment) {
    }

    public void onFragmentResumed(Fragment fragment) {
    }

    public void onFragmentPaused(Fragment fragment) {
    }

    public void onFragmentStopped(Fragment fragment) {
    }

    public void onFragmentDestroyed(Fragment fragment) {
    }

    public void onFragmentDetached(Fragment fragment) {
    }

}
