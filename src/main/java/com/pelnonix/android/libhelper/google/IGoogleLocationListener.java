package com.pelnonix.android.libhelper.google;

import android.location.Location;

/**
 * Receives the locations GoogleHelper gets from the fused location provider.
 */
public interface IGoogleLocationListener
{
    void onGoogleLocationUpdate(Location location);
}
