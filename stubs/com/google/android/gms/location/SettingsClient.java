// Stand-in for Google Play services location: com.google.android.gms.location.SettingsClient.
// Every settings check succeeds: whether a location can be had is up to Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
