// Stand-in for the Facebook SDK: com.facebook.appevents.AppEventsLogger.
// Sends nothing; it records the events it is given in EVENTS (name and parameters).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(eventName + " " + (parameters == null ? "{}" : parameters.toString()));
    }
}
