package com.rallerex.android.graphics;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The local-to-world matrix of the object being drawn, kept as a stack while the scene graph is
 * walked: each object pushes its transform before it and its children draw and pops it after.
 */
class ESWorldMatrix {
    private List<float[]> mStack = new ArrayList<float[]>();
    private int mTop = 0;

    public ESWorldMatrix() {
        mStack.add(new float[16]);
        reset();
    }

    /**
     * Empties the stack down to the identity.
     */
    public void reset() {
        mTop = 0;
        Matrix.setIdentityM(mStack.get(0), 0);
    }

    public void push(float[] localMatrix) {
        if (mTop + 1 == mStack.size()) {
            mStack.add(new float[16]);
        }
        Matrix.multiplyMM(mStack.get(mTop + 1), 0, mStack.get(mTop), 0, localMatrix, 0);
        mTop++;
    }

    /**
     * The identity at the bottom is never popped.
     */
    public void pop() {
        if (mTop > 0) {
            mTop--;
        }
    }

    public float[] getMatrix() {
        return mStack.get(mTop);
    }
}
