// Stand-in for Google Maps: com.google.android.gms.maps.model.MarkerOptions.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** The stand-in draws no marker image, so where it sits on the point doesn't matter. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    /** Every marker of the stand-in is visible. */
    public MarkerOptions visible(boolean visible) {
        return this;
    }
}
