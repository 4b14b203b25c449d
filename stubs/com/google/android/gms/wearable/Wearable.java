// Stand-in for Google Play services wearable: com.google.android.gms.wearable.Wearable, which the Adobe Mobile
// library names when it syncs its settings to a paired watch. This device has no watch (see GoogleApiClient).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = null;
    public static final NodeApi NodeApi = null;

    private Wearable() {
    }
}
