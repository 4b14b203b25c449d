package com.pelnonix.android.ypmobile.srp.listeners;

import com.pelnonix.android.ypmobile.data.Location;

/**
 * Told the location found for a point of the map, called on the background thread.
 */
public interface ReverseGeoLocationListener {

    void onReverseGeoLocationFound(Location location);

}
