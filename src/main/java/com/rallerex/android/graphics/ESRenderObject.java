package com.rallerex.android.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.rallerex.android.R;

/**
 * A scene object drawn with a GL program. Subclasses load their mesh (mRenderModel) and program
 * (mProgram) in onCreate and draw in onDraw. In a scene drawn in DrawMode.Simple, objects
 * registered as selectable are drawn instead in their selection colour, and others not at all.
 */
abstract class ESRenderObject extends ESSceneObject {

    /**
     * How to build a render object: its renderer, the raw resources of its vertex and fragment
     * shader and of its texture (0 for none), an optional local transform and an optional RGBA
     * colour for solid-colour programs.
     */
    public static class Desc {
        public ESOpenGL2Renderer mRenderer;
        public int mVertexShader;
        public int mFragmentShader;
        public int mTexture;
        public ESTransform mTransform;
        public float[] mColor;

        public Desc(ESOpenGL2Renderer renderer, int vertexShader, int fragmentShader, int texture,
                    ESTransform transform, float[] color) {
            mRenderer = renderer;
            mVertexShader = vertexShader;
            mFragmentShader = fragmentShader;
            mTexture = texture;
            mTransform = transform;
            mColor = color;
        }
    }

    protected Desc mDescription;
    protected ESMeshLoader.RenderModel mRenderModel;
    protected int mProgram;

    private float[] mWorldViewProjection = new float[16];

    public ESRenderObject(Desc description) {
        mDescription = description;
        if (description.mTransform != null) {
            setTransform(description.mTransform);
        }
    }

    public ESOpenGL2Renderer getRenderer() {
        return mDescription.mRenderer;
    }

    /**
     * Local space to clip space: the camera of the scene being drawn times the current world
     * matrix. Valid only while the object draws.
     */
    public float[] getWorldViewProjectionTransform() {
        ESOpenGL2Renderer renderer = getRenderer();
        float[] viewProjection = renderer.getCurrentlyRenderingScene().getCamera().getViewProjectionMatrix();
        Matrix.multiplyMM(mWorldViewProjection, 0, viewProjection, 0, renderer.getWorldMatrix().getMatrix(), 0);
        return mWorldViewProjection;
    }

    @Override
    void drawSelf() {
        ESSceneRoot scene = getRenderer().getCurrentlyRenderingScene();
        if (scene != null && scene.getDrawMode() == ESSceneRoot.DrawMode.Simple) {
            drawSelectionColor();
        }
        else {
            onDraw();
        }
    }

    /**
     * Draws the mesh flat in the colour the renderer hands out for this object, without blending,
     * so the colour read back from the buffer is exact. All-zero means not selectable.
     */
    private void drawSelectionColor() {
        float[] color = getRenderer().getSelectionColorForObject(this);
        if (mRenderModel == null || (color[0] == 0.f && color[1] == 0.f && color[2] == 0.f && color[3] == 0.f)) {
            return;
        }

        int program = getRenderer().getPrograms().loadProgramFromFiles(R.raw.selectioncolor_vs, R.raw.selectioncolor_fs, mRenderModel);
        if (program == 0) {
            return;
        }

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "worldViewProjection"), 1, false,
                getWorldViewProjectionTransform(), 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "color"), 1, color, 0);

        mRenderModel.render();
    }
}
