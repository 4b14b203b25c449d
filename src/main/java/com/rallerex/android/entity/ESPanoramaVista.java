/*
 * Pairs a panorama id with an optional look direction and exposes that direction's yaw and pitch.
 * With no look direction, the angle setters do nothing and the getters return 0, so a direction
 * must be set before angles can be written.
 */
package com.rallerex.android.entity;

public class ESPanoramaVista {
    private ESLookDirection _lookDirection;
    private long panoramaID;

    public void setPanoramaID(long value) {
        panoramaID = value;
    }

    public long getPanoramaID() {
        return panoramaID;
    }

    public void setYaw(float value) {
        if (_lookDirection != null) {
            _lookDirection.setYaw(value);
        }
    }

    public float getYaw() {
        return (_lookDirection != null) ? _lookDirection.getYaw() : 0.0f;
    }

    public void setPitch(float value) {
        if (_lookDirection != null) {
            _lookDirection.setPitch(value);
        }
    }

    public float getPitch() {
        return (_lookDirection != null) ? _lookDirection.getPitch() : 0.0f;
    }

    public ESLookDirection getLookDirection() {
        return _lookDirection;
    }

    /**
     * The object is stored, not copied, so later changes to it show through getYaw and getPitch.
     */
    public void setLookDirection(ESLookDirection lookDirection) {
        _lookDirection = lookDirection;
    }
}
