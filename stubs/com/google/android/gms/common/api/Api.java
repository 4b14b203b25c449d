// Stand-in for Google Play services base: com.google.android.gms.common.api.Api (an API a client can connect to).
package com.google.android.gms.common.api;

public final class Api {
    final String mName;

    public Api(String name) {
        mName = name;
    }
}
