// Stand-in for Google Play services auth: com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "displayName";

    private final String mEmail;
    private final String mDisplayName;

    GoogleSignInAccount(String email, String displayName) {
        mEmail = email;
        mDisplayName = displayName;
    }

    /** The account in a result of SignInHubActivity, or null when the sign-in was cancelled. */
    static GoogleSignInAccount fromResult(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME));
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
