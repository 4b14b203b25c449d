package com.rallerex.android.graphics;

import android.opengl.GLES20;

/**
 * A scene the renderer draws each frame: a root object seen through a camera, drawn into the
 * screen or into a render buffer. Scenes are drawn in the order they were added, so a later scene
 * draws over an earlier one.
 */
class ESSceneRoot {

    public enum DrawMode {
        // every object draws itself
        Normal,
        // selectable objects draw in their selection colour (input scene)
        Simple
    }

    protected ESSceneObject mRootObject;

    private ESOpenGL2Renderer mRenderer;
    private ESCamera mCamera;
    private ESRenderBuffer mRenderBuffer;
    private DrawMode mDrawMode = DrawMode.Normal;
    private boolean mActive = true;
    private boolean mInitialized = false;
    private boolean mClearsOnDraw = false;
    private float[] mClearColor = {0.f, 0.f, 0.f, 0.f};

    /**
     * A scene with a camera of its own and no root object yet.
     */
    public ESSceneRoot(ESOpenGL2Renderer renderer) {
        this(renderer, new ESCamera(), null, null);
    }

    /**
     * renderBuffer may be null to draw to the screen.
     */
    public ESSceneRoot(ESOpenGL2Renderer renderer, ESCamera camera, ESSceneObject rootObject,
                       ESRenderBuffer renderBuffer) {
        mRenderer = renderer;
        mCamera = camera;
        mRootObject = rootObject;
        mRenderBuffer = renderBuffer;
    }

    public ESCamera getCamera() {
        return mCamera;
    }

    public ESRenderBuffer getRenderBuffer() {
        return mRenderBuffer;
    }

    public ESSceneObject getRootObject() {
        return mRootObject;
    }

    public void setDrawMode(DrawMode drawMode) {
        mDrawMode = drawMode;
    }

    public DrawMode getDrawMode() {
        return mDrawMode;
    }

    public void setClearsOnDraw(boolean clearsOnDraw) {
        mClearsOnDraw = clearsOnDraw;
    }

    public void setClearColor(float r, float g, float b, float a) {
        mClearColor[0] = r;
        mClearColor[1] = g;
        mClearColor[2] = b;
        mClearColor[3] = a;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * An inactive scene is not drawn. The renderer hears of every change.
     */
    public void setActive(boolean active) {
        if (mActive != active) {
            mActive = active;
            mRenderer.sceneActivationChanged(this, active);
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Creates the GL resources of the whole tree; runs on the GL thread once the surface exists.
     */
    public void create() {
        if (mRootObject != null) {
            mRootObject.create();
        }
        mInitialized = true;
    }

    /**
     * The GL context is gone: the tree is reloaded by the next create.
     */
    public void invalidate() {
        mInitialized = false;
        if (mRootObject != null) {
            mRootObject.invalidate();
        }
    }

    /**
     * Drops the render buffer's GL names; the root object may be shared with another scene, so it
     * is left alone.
     */
    public void cleanup() {
        mInitialized = false;
        if (mRenderBuffer != null) {
            mRenderBuffer.reset();
        }
    }

    /**
     * A scene drawing into a render buffer always clears it first, with the clear colour.
     */
    public void draw() {
        if (!mActive) {
            return;
        }

        mRenderer.setCurrentlyRenderingScene(this);

        if (mRenderBuffer != null) {
            mRenderBuffer.bind();
        }

        if (mClearsOnDraw || mRenderBuffer != null) {
            GLES20.glClearColor(mClearColor[0], mClearColor[1], mClearColor[2], mClearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        if (mRootObject != null) {
            ESWorldMatrix worldMatrix = mRenderer.getWorldMatrix();
            worldMatrix.reset();
            mRootObject.draw(worldMatrix);
        }

        if (mRenderBuffer != null) {
            mRenderBuffer.unbind();
        }

        mRenderer.setCurrentlyRenderingScene(null);
    }
}
