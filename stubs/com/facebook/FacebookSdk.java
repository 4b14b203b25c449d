// Stand-in for the Facebook SDK: com.facebook.FacebookSdk (nothing to initialise here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
