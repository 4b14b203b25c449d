// Stand-in for Google Play services auth: com.google.android.gms.auth.GoogleAuthUtil.
// Hands out a token only for the device's account (system properties device.account.email and
// device.account.name). The token is "google|<email>|<name>", for the local server to read.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        String email = System.getProperty("device.account.email");
        if (email == null || email.isEmpty() || !email.equalsIgnoreCase(accountName)) {
            throw new IOException("no account " + accountName + " on this device");
        }
        return "google|" + email + "|" + System.getProperty("device.account.name", "");
    }
}
