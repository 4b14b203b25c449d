/*
 * Builds the intent for SignInActivity with SINGLE_TOP and CLEAR_TOP, so an existing sign-in
 * screen is reused and everything above it is closed. Two setters add boolean extras, and
 * "menuCross" is only ever written as true.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.SignInActivity;

public class SignInIntent extends Intent {
    public SignInIntent(Context packageContext) {
        super(packageContext, SignInActivity.class);
        addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        addFlags(FLAG_ACTIVITY_CLEAR_TOP);
    }

    public void afterGoogleUserRevoked(boolean revokedGoogle) {
        putExtra("revokedGoogle", revokedGoogle);
    }

    public void setMenuCross() {
        putExtra("menuCross", true);
    }
}
