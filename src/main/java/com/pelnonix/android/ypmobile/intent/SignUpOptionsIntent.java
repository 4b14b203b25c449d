/*
 * Builds the intent for SignUpOptionsActivity with SINGLE_TOP and CLEAR_TOP so an existing
 * instance is reused, passing an int under "messageType".
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.SignUpOptionsActivity;

public class SignUpOptionsIntent extends Intent {
    public SignUpOptionsIntent(Context packageContext) {
        super(packageContext, SignUpOptionsActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void setMessageType(int messageType) {
        putExtra("messageType", messageType);
    }
}
