// Stand-in for Firebase App Indexing: com.google.firebase.appindexing.Action (a user action on a page).
package com.google.firebase.appindexing;

public final class Action {
    private final String mType;
    private final String mName;
    private final String mUrl;

    public Action(String type, String name, String url) {
        mType = type;
        mName = name;
        mUrl = url;
    }

    @Override
    public String toString() {
        return mType + " " + mName + " " + mUrl;
    }
}
