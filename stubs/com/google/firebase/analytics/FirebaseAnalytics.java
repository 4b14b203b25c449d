// Stand-in for Firebase Analytics: com.google.firebase.analytics.FirebaseAnalytics.
// Sends nothing; it records the events it is given in EVENTS (name and parameters).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** Each logged event as "name" followed by its parameters, e.g. "search Bundle[{...}]". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static FirebaseAnalytics sInstance;
    private boolean mEnabled = true;

    public static final class Event {
        public static final String SEARCH = "search";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        if (mEnabled) {
            EVENTS.add(name + " " + (params == null ? "{}" : params.toString()));
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void resetAnalyticsData() {
        EVENTS.clear();
    }
}
