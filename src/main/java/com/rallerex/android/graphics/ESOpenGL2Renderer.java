/*
 * GLSurfaceView renderer that owns a list of scene roots along with shared texture, program, mesh
 * and world-matrix managers, and passes the GL surface lifecycle on to the scenes. On surface
 * creation it drops all cached GL data, invalidates each scene and then creates it again; on a
 * size change it sets every scene camera's viewport and discards the picking scene. Picking
 * redraws the first scene into an offscreen render buffer, while colours handed out by
 * getSelectionColorForObject are keyed to their objects; the pixel under the touch point is then
 * read back and looked up in that map. Subclasses decide what happens when a scene's activation
 * changes.
 */
package com.rallerex.android.graphics;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class ESOpenGL2Renderer implements GLSurfaceView.Renderer {
    public static Resources mResources;

    private List<ESSceneRoot> mScene = new ArrayList<ESSceneRoot>();

    private List<ESSceneObject> mSelectableObjects = new ArrayList<ESSceneObject>();
    /**
     * Maps each handed-out colour int to its object; it is cleared before every picking draw and
     * refilled as colours are handed out during that draw.
     */
    private SparseArray<ESSceneObject> mInputColorKeys = new SparseArray<ESSceneObject>();

    private boolean mInitialized = false;

    /**
     * Offscreen picking scene, built lazily on the first pick. It is discarded on surface change
     * and on cleanup because its buffer is sized to the viewport.
     */
    private ESSceneRoot mInputScene = null;
    private ESSceneRoot mCurrentlyRenderingScene = null;

    public ESOpenGL2Renderer() {
    }

    // managers
    private ESTextureLoader mTextureLoader = new ESTextureLoader();
    private ESPrograms mPrograms = new ESPrograms();
    private ESMeshLoader mMeshLoader = new ESMeshLoader();
    private ESWorldMatrix mWorldMatrix = new ESWorldMatrix();

    public ESTextureLoader getTextureLoader() {
        return mTextureLoader;
    }

    public ESPrograms getPrograms() {
        return mPrograms;
    }

    public ESMeshLoader getMeshLoader() {
        return mMeshLoader;
    }

    public ESWorldMatrix getWorldMatrix() {
        return mWorldMatrix;
    }

    public void setCurrentlyRenderingScene(ESSceneRoot rootScene) {
        mCurrentlyRenderingScene = rootScene;
    }

    public ESSceneRoot getCurrentlyRenderingScene() {
        return mCurrentlyRenderingScene;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    private boolean mShowFPS = false;
    private int mFrameCount = 0;

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // One clear serves all scenes, which then draw in the order they were added.
        for (ESSceneRoot rootScene : mScene) {
            if (rootScene.isInitialized())
                rootScene.draw();
        }

        if (mShowFPS && ++mFrameCount % 50 == 0) {
            mFrameCount = 0;
        }

        // Reading the error flag resets it, so errors from this frame do not show up in later
        // glGetError checks.
        GLES20.glGetError();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // A new surface comes with a new GL context, so every cached handle is stale; cleanup
        // drops them and invalidates the scenes before each scene recreates its resources.
        cleanup();
        mInitialized = true;

        for (ESSceneRoot rootScene : mScene) {
            rootScene.create();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The layout is {x, y, width, height}; createInputScene and getSelectedObject read width
        // and height from indices 2 and 3.
        int[] viewport = {0, 0, width, height};
        for (ESSceneRoot rootScene : mScene) {
            rootScene.getCamera().setViewport(viewport);
        }

        // The picking buffer was sized to the old viewport, so it is dropped here and rebuilt on
        // the next pick.
        if (mInputScene != null) {
            mInputScene.cleanup();
            mInputScene = null;
        }
    }

    public void cleanup() {
        if (mInputScene != null) {
            mInputScene.cleanup();
            mInputScene = null;
        }

        mTextureLoader.clearData();
        mMeshLoader.clearData();
        mPrograms.clearData();

        for (ESSceneRoot rootScene : mScene) {
            rootScene.invalidate();
        }
    }

    public void addScene(ESSceneRoot scene) {
        mScene.add(scene);
    }

    public void registerSelectableObject(ESSceneObject obj) {
        mSelectableObjects.add(obj);
    }

    public void unregisterSelectableObject(ESSceneObject obj) {
        mSelectableObjects.remove(obj);
    }

    /**
     * Gives a registered object a random unused colour from the 30-entry table and records it in
     * mInputColorKeys, returning RGBA floats in the range 0 to 1. It returns all zeros for an
     * unregistered object or once all 30 colours are taken, and each further call for the same
     * object takes another colour.
     */
    public float[] getSelectionColorForObject(ESSceneObject obj) {
        // There are only 30 colors.
        int[] possibleColors = {0xFFFFFFFF, 0xFFFFFF00, 0xFFFF00FF, 0xFFFF0000, 0xFF00FFFF,
                                0xFF00FF00, 0xFF0000FF, 0xFF000000, 0x00FFFFFF, 0x00FFFF00,
                                0x00FF00FF, 0x00FF0000, 0x0000FFFF, 0x0000FF00, 0x000000FF,
                                0xEEEEEEEE, 0xEEEEEE00, 0xEEEE00EE, 0xEEEE0000, 0xEE00EEEE,
                                0xEE00EE00, 0xEE0000EE, 0xEE000000, 0x00EEEEEE, 0x00EEEE00,
                                0x00EE00EE, 0x00EE0000, 0x0000EEEE, 0x0000EE00, 0x000000EE};

        if (mSelectableObjects.contains(obj)) {
            if (mInputColorKeys.size() == possibleColors.length) {
                return new float[] {0.f, 0.f, 0.f, 0.f};
            }

            Random rand = new Random();
            int color = 0;

            // Picks at random until it finds an unused colour; 0 only marks that nothing has been
            // picked yet, and the size check above guarantees a free entry exists.
            while (color == 0 || mInputColorKeys.get(color) != null) {
                color = possibleColors[rand.nextInt(possibleColors.length)];
            }

            mInputColorKeys.put(color, obj);
            // putInt writes big-endian, so the bytes come out from the high byte to the low one;
            // for example, 0xFFFF00FF becomes 1, 1, 0, 1.
            byte[] result = ByteBuffer.allocate(4).putInt(color).array();
            return new float[] {(result[0] & 0xFF) / 255.f,
                                (result[1] & 0xFF) / 255.f,
                                (result[2] & 0xFF) / 255.f,
                                (result[3] & 0xFF) / 255.f};
        }

        return new float[] {0.f, 0.f, 0.f, 0.f};
    }

    /**
     * Reuses the first scene's camera and root object and renders them into an offscreen buffer
     * sized to the camera viewport's width and height. mScene.get(0) throws if no scene has been
     * added.
     */
    public void createInputScene() {
        ESSceneRoot rootScene = mScene.get(0);
        ESCamera camera = rootScene.getCamera();
        int[] viewPort = camera.getViewport();
        ESRenderBuffer renderBuffer = new ESRenderBuffer(viewPort[2], viewPort[3], null);
        mInputScene = new ESSceneRoot(this, camera, rootScene.getRootObject(), renderBuffer);
        mInputScene.setDrawMode(ESSceneRoot.DrawMode.Simple);
    }

    /**
     * Returns null when nothing is registered as selectable, or when the colour under the point
     * has no entry in the map.
     */
    public ESSceneObject getSelectedObject(float[] screenSpaceCoord) {
        if (mSelectableObjects.isEmpty()) {
            return null;
        }

        if (mInputScene == null) {
            createInputScene();
        }

        // Cleared before the draw, so only colours handed out during this draw can match.
        mInputColorKeys.clear();
        mInputScene.draw();
        mInputScene.getRenderBuffer().bind();
        int[] viewPort = mInputScene.getCamera().getViewport();

        // get the color at this position by reading from the framebuffer
        IntBuffer lookupBuffer = IntBuffer.allocate(viewPort[2] * viewPort[3]);
        GLES20.glReadPixels(0, 0, viewPort[2], viewPort[3], GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, lookupBuffer);
        GLES20.glGetError();

        mInputScene.getRenderBuffer().unbind();

        // framebuffer rows start at the bottom, screen rows at the top
        int index = (int) (screenSpaceCoord[0] + (viewPort[3] - screenSpaceCoord[1] - 1.0f) * viewPort[2]);

        // With little-endian ints, the R, G, B, A bytes of the pixel read back in reverse, and
        // reverseBytes restores the high-to-low layout that putInt used when the colour was handed
        // out.
        Integer color = Integer.reverseBytes(lookupBuffer.get(index));
        ESSceneObject selectedObj = mInputColorKeys.get(color);

        return selectedObj;
    }

    public abstract void sceneActivationChanged(ESSceneRoot scene, boolean active);
}
