// Stand-in for Google Play services wearable: com.google.android.gms.wearable.DataMap, the key/value map the
// Adobe Mobile library fills before it tries to send its settings to a paired watch.
package com.google.android.gms.wearable;

import java.util.HashMap;

public class DataMap {
    private final HashMap<String, Object> mMap = new HashMap<>();

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putAll(DataMap other) {
        mMap.putAll(other.mMap);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
