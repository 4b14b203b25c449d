/*
 * Holds one transition result, which ESGeometry fills through the rotation setters and by writing
 * into the translation vector.
 */
package com.rallerex.android.base;

import com.rallerex.android.base.datatype.ESVector3f;

/**
 * Transition result: rotations in degrees, and a translation scaled by the source rig height.
 */
public class ESPoseCalculation {
    private float clickRotation;
    private float panoramaRotation;
    /**
     * Created with the object and returned by getTranslation without a copy, so writes through
     * that reference change this result.
     */
    private ESVector3f translation = new ESVector3f();

    public ESVector3f getTranslation() {
        return this.translation;
    }

    public void setPanoramaRotation(float newval) {
        this.panoramaRotation = newval;
    }

    public float getPanoramaRotation() {
        return this.panoramaRotation;
    }

    public void setClickRotation(float newval) {
        this.clickRotation = newval;
    }

    public float getClickRotation() {
        return this.clickRotation;
    }
}
