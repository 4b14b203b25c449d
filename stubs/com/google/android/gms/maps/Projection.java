// Stand-in for Google Maps: com.google.android.gms.maps.Projection (the visible region of the map's camera).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion mRegion;

    Projection(VisibleRegion region) {
        mRegion = region;
    }

    public VisibleRegion getVisibleRegion() {
        return mRegion;
    }
}
