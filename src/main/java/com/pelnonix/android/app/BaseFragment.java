/*
 * Mirrors each fragment lifecycle callback to the host BaseActivity's hooks and sends a local
 * broadcast named for the stage, tagged with the fragment's class name. The create and start
 * broadcasts add whether the fragment is being restored from saved state, and the pause broadcast
 * adds whether the host is finishing. The host is cached on attach and cleared on detach after the
 * final broadcast.
 */
package com.pelnonix.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private BaseActivity m_activity;
    private boolean m_recreating;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_activity = (BaseActivity) activity;
        m_activity.onFragmentAttached(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_ATTACH");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity.onFragmentCreated(this);
        // A non-null saved state means a restore. For example, after a rotation the create and
        // start broadcasts report recreate as true; onResume then clears the flag, so a later
        // start reports false.
        m_recreating = (savedInstanceState != null);
        Intent intent = createBroadcast("com.pelnonix.android.FRAGMENT_CREATE");
        intent.putExtra("recreate", m_recreating);
        LocalBroadcast.send(m_activity, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        m_activity.onFragmentStarted(this);
        Intent intent = createBroadcast("com.pelnonix.android.FRAGMENT_START");
        intent.putExtra("recreate", m_recreating);
        LocalBroadcast.send(m_activity, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        m_recreating = false;
        m_activity.onFragmentResumed(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_RESUME");
    }

    public void onPause() {
        super.onPause();
        // Pause is the only callback that checks for a missing host, and it skips both the hook
        // and the broadcast when there is none.
        if (m_activity != null) {
            m_activity.onFragmentPaused(this);
            Intent intent = createBroadcast("com.pelnonix.android.FRAGMENT_PAUSE");
            intent.putExtra("finishing", m_activity.isFinishing());
            LocalBroadcast.send(m_activity, intent);
        }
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
        // Cleared after the detach broadcast, which still needs the host as its context.
        m_activity = null;
    }

    private Intent createBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("fragmentName", getClass().getName());
        return intent;
    }

    private void sendBroadcast(String action) {
        LocalBroadcast.send(m_activity, createBroadcast(action));
    }
}
