// Stand-in for the Facebook SDK: com.facebook.FacebookActivity, the screen a login or share opens.
// It shows nothing. With the device's account set (system properties device.account.email and
// device.account.name) a login returns RESULT_OK with a token "facebook|<email>|<name>" and a
// share returns RESULT_OK with a post id; without it both return RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_POST_ID = "postId";

    private static int sPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("device.account.email");
        if (email == null || email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else if (ACTION_SHARE.equals(getIntent().getAction())) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_POST_ID, "post-" + (++sPosts)));
        } else {
            String token = "facebook|" + email + "|" + System.getProperty("device.account.name", "");
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        }
        finish();
    }
}
