/*
 * Static helpers that set, copy and subtract three-component vectors; ESGeometry uses
 * esInitialize3f to fill pose translations.
 */
package com.rallerex.android.base;

import com.rallerex.android.base.datatype.ESVector3f;
import com.rallerex.android.base.datatype.Tuple3f;

public class ESLinearAlgebra {
    public static void esInitialize3f(ESVector3f v, float x, float y, float z) {
        v.set(x, y, z);
    }

    /**
     * Copies the float components one by one, so v and iv remain separate objects.
     */
    public static void esInitialize3fv(ESVector3f v, ESVector3f iv) {
        v.x = iv.x;
        v.y = iv.y;
        v.z = iv.z;
    }

    public static void esSubtract3f(Tuple3f result, Tuple3f v1, Tuple3f v2) {
        result.sub(v1, v2);
    }
}
