// Stand-in for the Facebook SDK: com.facebook.login.LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken mAccessToken;

    /**
     * Unlike the SDK's, holds no permission sets.
     */
    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
