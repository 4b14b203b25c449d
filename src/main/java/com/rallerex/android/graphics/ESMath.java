/*
 * Float-array 3-vector helpers: in-place normalization by the vector's own length, and a cross
 * product written into a separate result array.
 */
package com.rallerex.android.graphics;

import android.opengl.Matrix;

class ESMath {
    public static void normalizeVector3(float[] v) {
        float mag = (float) Matrix.length(v[0], v[1], v[2]);
        v[0] /= mag;
        v[1] /= mag;
        v[2] /= mag;
    }

    public static void cross(float[] result, float[] u, float[] v) {
        // result must be a different array from u and v, because result[0] is written before the
        // next two lines read u and v again.
        result[0] = u[1] * v[2] - u[2] * v[1];
        result[1] = u[2] * v[0] - u[0] * v[2];
        result[2] = u[0] * v[1] - u[1] * v[0];
    }

}
