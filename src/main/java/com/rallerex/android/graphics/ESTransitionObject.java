package com.rallerex.android.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A textured quad filling the view of an orthographic camera, blended with an alpha that starts
 * at 1 and falls by a fixed step on every draw. Its program takes worldViewProjection, tex1 and
 * alpha.
 */
class ESTransitionObject extends ESRenderObject {
    private float mAlpha = 0.0f;
    private float mAlphaStep = 0.04f;
    private ESTextureLoader.Texture mTexture;
    private int mViewProjectionLoc;
    private int mTextureLoc;
    private int mAlphaLoc;
    private float[] mScaled = new float[16];

    public ESTransitionObject(Desc description) {
        super(description);
    }

    /**
     * Restarts the fade from fully opaque.
     */
    public void start() {
        mAlpha = 1.0f;
    }

    /**
     * Starts at 0, so a transition that never started counts as finished.
     */
    public float getCurrentAlphaValue() {
        return mAlpha;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Two triangles as a strip covering -1..1 at z = -2, between the camera's near and far
        // planes; onDraw stretches x by the aspect ratio.
        float[] verts = new float[]{
                // X, Y, Z, U, V
                -1.0f, -1.0f, -2.0f, 0.0f, 1.0f,
                -1.0f, 1.0f, -2.0f, 0.0f, 0.0f,
                1.0f, -1.0f, -2.0f, 1.0f, 1.0f,
                1.0f, 1.0f, -2.0f, 1.0f, 0.0f,
        };
        ESMeshLoader.RawData rd = new ESMeshLoader.RawData("ESTransitionObject", FloatBuffer.wrap(verts), null,
                ESMeshLoader.VertexFormat.VF_3D_2T, GLES20.GL_TRIANGLE_STRIP);
        mRenderModel = getRenderer().getMeshLoader().LoadMesh(rd);

        if (mDescription.mTexture != 0) {
            mTexture = getRenderer().getTextureLoader().loadTextureFromResource(mDescription.mTexture);
        }

        ESPrograms programFactory = getRenderer().getPrograms();
        mProgram = programFactory.loadProgramFromFiles(mDescription.mVertexShader, mDescription.mFragmentShader, mRenderModel);

        if (mProgram != 0) {
            mViewProjectionLoc = GLES20.glGetUniformLocation(mProgram, "worldViewProjection");
            mTextureLoc = GLES20.glGetUniformLocation(mProgram, "tex1");
            mAlphaLoc = GLES20.glGetUniformLocation(mProgram, "alpha");
        }
    }

    @Override
    protected void onDraw() {
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        float aspect = getRenderer().getCurrentlyRenderingScene().getCamera().getAspectRatio();
        Matrix.scaleM(mScaled, 0, getWorldViewProjectionTransform(), 0, aspect, 1.0f, 1.0f);

        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mViewProjectionLoc, 1, false, mScaled, 0);
        GLES20.glUniform1f(mAlphaLoc, Math.max(mAlpha, 0.0f));

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (mTexture != null) ? mTexture.getGLName() : 0);
        GLES20.glUniform1i(mTextureLoc, 0);

        mRenderModel.render();

        mAlpha -= mAlphaStep;
    }
}
