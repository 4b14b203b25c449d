// Stand-in for Google Play services wearable: com.google.android.gms.wearable.DataItem, named in the Adobe Mobile
// library's watch-sync signatures (never delivered: this device has no watch).
package com.google.android.gms.wearable;

public interface DataItem {
}
