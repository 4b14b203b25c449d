package com.rallerex.android.graphics;

/**
 * A bounding sphere: centre and radius in the mesh's local space.
 */
class Sphere {
    private float[] mCenter;
    private float mRadius;

    public Sphere(float[] center, float radius) {
        mCenter = center;
        mRadius = radius;
    }

    public float[] getCenter() {
        return mCenter;
    }

    public float getRadius() {
        return mRadius;
    }
}
