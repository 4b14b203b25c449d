package com.rallerex.android.graphics;

import android.opengl.Matrix;

class ESBobbingAnimation extends ESTransform {
    
    private float mMinY = -1.0f;
    private float mMaxY = 1.0f;
    private float mRange = 2.0f;
    private double mTime = 0;
    
    public ESBobbingAnimation(float minY, float maxY) {
        mMinY = minY;
        mMaxY = maxY;
        mRange = maxY - minY;
        Matrix.translateM(mMatrix, 0, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public float[] getMatrix() {
        // sin spans -1..1 and is mapped to 0..1, so y moves between mMinY and mMaxY. For example,
        // mMinY 0 and mMaxY 2 give 0..2.
        float y = mMinY + ((float)Math.sin(mTime) + 1.0f) * 0.5f * mRange;
        mMatrix[13] = y;
        // The phase advances 0.1 per call, so the bob speed follows how often getMatrix is called.
        mTime += 0.1;
        return mMatrix;
    }

    

}
