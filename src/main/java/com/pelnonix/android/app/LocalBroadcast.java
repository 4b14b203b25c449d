/*
 * Thin static wrappers over LocalBroadcastManager for broadcasts within this process. send
 * dispatches to matching receivers before it returns; sendUI queues the intent for later delivery
 * on the main thread. The string overloads wrap the action in a bare Intent with no extras.
 */
package com.pelnonix.android.app;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcast {

    public static final void send(Context context, String action) {
        send(context, new Intent(action));
    }

    public static final void send(Context context, Intent intent) {
        // Blocks until matching receivers have run, so lifecycle broadcasts arrive in step with
        // the callback that sent them.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    public static final void sendUI(Context context, String action) {
        sendUI(context, new Intent(action));
    }

    public static final void sendUI(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
