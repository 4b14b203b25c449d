// Stand-in for Google Play services auth: the account chooser that Google sign-in opens.
// It shows nothing: it returns the device's account (system properties device.account.email and
// device.account.name) as RESULT_OK, or RESULT_CANCELED when no account is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("device.account.email");
        if (email == null || email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                    .putExtra(GoogleSignInAccount.EXTRA_NAME, System.getProperty("device.account.name", "")));
        }
        finish();
    }
}
