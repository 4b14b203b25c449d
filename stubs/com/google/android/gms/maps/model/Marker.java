// Stand-in for Google Maps: com.google.android.gms.maps.model.Marker (a pin the map keeps).
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * This is final here, while a real marker can be moved with setPosition.
     */
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mZIndex;
    private Object mTag;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
