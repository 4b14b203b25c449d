/*
 * Relays each lifecycle callback of a dialog fragment to the matching hook on its host
 * BaseActivity, then sends a synchronous local broadcast carrying the fragment's class name.
 * onAttach caches the host, which must be a BaseActivity or the cast throws. onDetach clears it
 * only after the last broadcast. Every other callback depends on the host being cached, so each
 * runs only between attach and detach.
 */
package com.pelnonix.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    private BaseActivity m_activity;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_activity = (BaseActivity) activity;
        m_activity.onFragmentAttached(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_ATTACH");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity.onFragmentCreated(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_CREATE");
    }

    public void onStart() {
        super.onStart();
        m_activity.onFragmentStarted(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_START");
    }

    public void onResume() {
        super.onResume();
        m_activity.onFragmentResumed(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_RESUME");
    }

    public void onPause() {
        super.onPause();
        m_activity.onFragmentPaused(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_PAUSE");
    }

    public void onStop() {
        super.onStop();
        m_activity.onFragmentStopped(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_STOP");
    }

    public void onDestroy() {
        super.onDestroy();
        m_activity.onFragmentDestroyed(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_DESTROY");
    }

    public void onDetach() {
        super.onDetach();
        m_activity.onFragmentDetached(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_DETACH");
        // Cleared only after the detach broadcast, because sendBroadcast uses m_activity as its
        // context.
        m_activity = null;
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("fragmentName", getClass().getName());
        // The host activity is the broadcast context, so this only works while the fragment is
        // attached.
        LocalBroadcast.send(m_activity, intent);
    }
}
