package com.rallerex.android.graphics;

import android.opengl.Matrix;

/**
 * The local transform of a scene object: a column-major 4x4 matrix, identity until changed.
 * Subclasses such as ESBobbingAnimation update mMatrix when it is read.
 */
class ESTransform {
    protected float[] mMatrix = new float[16];

    public ESTransform() {
        Matrix.setIdentityM(mMatrix, 0);
    }

    public float[] getMatrix() {
        return mMatrix;
    }
}
