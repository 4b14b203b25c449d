// Stand-in for Firebase App Indexing: com.google.firebase.appindexing.FirebaseUserActions.
// Sends nothing; it records "start <action>" and "end <action>" in CALLS.
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseUserActions {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
        CALLS.add("start " + action);
    }

    public void end(Action action) {
        CALLS.add("end " + action);
    }
}
