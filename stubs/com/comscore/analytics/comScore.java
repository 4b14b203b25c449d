// Stand-in for the comScore analytics library (2.x/3.x API): com.comscore.analytics.comScore.
// Sends nothing; it records each call in CALLS.
package com.comscore.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class comScore {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private comScore() {
    }

    public static void setAppContext(Context context) {
        CALLS.add("setAppContext");
    }

    public static void setCustomerC2(String c2) {
        CALLS.add("setCustomerC2 " + c2);
    }

    public static void setPublisherSecret(String secret) {
        CALLS.add("setPublisherSecret");
    }

    public static void onEnterForeground() {
        CALLS.add("onEnterForeground");
    }

    public static void onExitForeground() {
        CALLS.add("onExitForeground");
    }
}
