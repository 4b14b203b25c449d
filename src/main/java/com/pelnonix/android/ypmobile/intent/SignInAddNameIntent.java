/*
 * Builds the intent for SignInAddNameActivity, attaching the User under "user"; no launch flags
 * are added.
 */
package com.pelnonix.android.ypmobile.intent;

import android.content.Context;
import android.content.Intent;

import com.pelnonix.android.ypmobile.SignInAddNameActivity;
import com.pelnonix.android.ypmobile.data.User;

public class SignInAddNameIntent extends Intent {
    public SignInAddNameIntent(Context packageContext) {
        super(packageContext, SignInAddNameActivity.class);
    }

    public void setUser(User user) {
        putExtra("user", user);
    }
}
