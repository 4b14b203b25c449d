// Stand-in for Google Play services wearable: com.google.android.gms.wearable.DataApi (never reached: no watch).
package com.google.android.gms.wearable;

public interface DataApi {
}
