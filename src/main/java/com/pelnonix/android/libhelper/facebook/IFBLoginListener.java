package com.pelnonix.android.libhelper.facebook;

import com.facebook.AccessToken;

/**
 * Told by FacebookHelper how a Facebook sign-in ended.
 */
public interface IFBLoginListener
{
    void onFBLoginSuccess(AccessToken accessToken);

    void onFBLoginError(String error);
}
