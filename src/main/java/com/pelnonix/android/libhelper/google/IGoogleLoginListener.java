package com.pelnonix.android.libhelper.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Told by GoogleHelper how a Google sign-in ended.
 */
public interface IGoogleLoginListener
{
    void onGoogleLoginSuccess(GoogleSignInAccount account);

    void onGoogleLoginError(String error);
}
