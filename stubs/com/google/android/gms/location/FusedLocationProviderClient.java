// Stand-in for Google Play services location: com.google.android.gms.location.FusedLocationProviderClient.
// It answers from Android's LocationManager: the last known fix of its providers, and the fixes
// the providers report while updates are requested.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Backed by LocationManager rather than the fused provider: each callback gets one Android
 * listener on every provider enabled at request time (later ones are not added), keyed so a repeat
 * request replaces it. Only the fastest interval and smallest displacement reach the providers;
 * interval and priority are ignored. A known fix is posted first, skipped if the callback was
 * removed meanwhile.
 */
public class FusedLocationProviderClient {
    private final LocationManager mLocationManager;
    private final Map<LocationCallback, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of any provider, or null. Fails without location permission. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(lastKnown());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private Location lastKnown() {
        Location best = null;
        if (mLocationManager != null) {
            for (String provider : mLocationManager.getProviders(true)) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        }
        return best;
    }

    /** Starts updates from every enabled provider; a known fix is delivered first. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (mLocationManager == null) {
            return Tasks.forException(new IllegalStateException("no LocationManager"));
        }
        final Looper target = looper != null ? looper
                : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        removeLocationUpdates(callback);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, request.mFastestInterval,
                        request.mSmallestDisplacement, listener, target);
            }
            mListeners.put(callback, listener);
            final Location known = lastKnown();
            if (known != null) {
                new Handler(target).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListeners.containsKey(callback)) {
                            callback.onLocationResult(new LocationResult(known));
                        }
                    }
                });
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            mLocationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
