// Stand-in for Google Play services location: com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

import android.app.Activity;

/**
 * Here the settings client ignores the activity entirely.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient();
    }
}
