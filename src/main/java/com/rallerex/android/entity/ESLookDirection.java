/*
 * Holds a yaw and a pitch together with the coordinate system they are measured in, and converts
 * the yaw in place between the server and mobile client conventions.
 */
package com.rallerex.android.entity;

import com.rallerex.android.base.ESGeometry;

public class ESLookDirection {
    // pitch  -90: looking down at feet
    //	0:looking at the horizon
    //   90: looking straight up
    private float _yaw;
    private float _pitch;
    private ESCoordinateSystem _system;

    public float getYaw() {
        return _yaw;
    }

    public void setYaw(float yaw) {
        _yaw = yaw;
    }

    public float getPitch() {
        return _pitch;
    }

    public void setPitch(float pitch) {
        _pitch = pitch;
    }

    public ESCoordinateSystem getSystem() {
        return _system;
    }

    public void setSystem(ESCoordinateSystem system) {
        _system = system;
    }

    public ESLookDirection(float yaw,
                           float pitch,
                           ESCoordinateSystem system) {
        setYaw(yaw);
        setPitch(pitch);
        setSystem(system);
    }

    /**
     * Going to server adds 180 and passes the result through ESGeometry.esCanonicalYaw. Going to
     * client subtracts 180 with no canonicalizing, so server yaw 10 becomes client -170. A client
     * yaw of 10 becomes esCanonicalYaw(190) on the server. Pitch is never touched.
     */
    public void convertToCoordinateSystem(final ESCoordinateSystem newCS) {
        if (getSystem() == newCS) {
            return;
        }
        // Conversion between the server and mobile client systems is a 180 degree yaw offset.
        switch (newCS) {
            case ES_CS_Server:
                setYaw(ESGeometry.esCanonicalYaw(getYaw() + 180.0f));
                break;
            case ES_CS_Client_Mobile:
                setYaw(getYaw() - 180.0f);
                break;
        }
        // Recorded last, so a repeated call with the same target returns early instead of shifting
        // the yaw a second time.
        setSystem(newCS);
    }
}
