// Stand-in for Google Play services wearable: com.google.android.gms.wearable.NodeApi (never reached: no watch).
package com.google.android.gms.wearable;

public interface NodeApi {
}
