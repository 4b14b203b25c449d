// Stand-in for Google Play services base: com.google.android.gms.common.ConnectionResult (status codes).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
