package com.pelnonix.android.ypmobile.listeners;

/**
 * Told by the email and password fields whether they now hold a valid value, so the form can
 * enable its sign-in button once both do.
 */
public interface SignInEnableListener
{
    void onSignInEnabled(boolean isValid, boolean isEmailField);
}
