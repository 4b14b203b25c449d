package com.rallerex.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import com.rallerex.android.R;
import com.rallerex.android.entity.ESWorldTag;
import com.rallerex.android.entity.ESWorldTagType;
import com.rallerex.android.panoramaui.ESPanoramaRenderer;
import com.rallerex.android.panoramaui.ESPanoramaViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of ESPanoramaView2. The panorama scene looks through the view model (an ESCamera)
 * at two pano spheres: the source, shown, and the destination, hidden, which receives the preview
 * of the panorama a transition goes to and then takes the source's place. A morph scene drawn
 * over it fades out while the transition runs; its end brings the model back to PANNING.
 * <p>
 * Images are decoded where they arrive (loadPreviewTexture, updateFullTileTexture) and uploaded
 * by the process* calls, which, like every call that touches the scene, run on the GL thread.
 * The clearLoaded* calls may come from any thread: they take effect at the next GL call.
 */
public class ESPanoramaOpenGL2Renderer extends ESOpenGL2Renderer implements ESPanoramaRenderer {

    private static final float SLINK_SIZE = 0.2f;
    private static final float WORLD_TAG_SIZE = 0.15f;

    private ESPanoramaViewModel mModel;
    private ESSceneObject mPanoRoot;
    private ESSceneRoot mPanoScene;
    private ESMorphScene mMorphScene;
    private ESPanoSphere mSrcPanoSphere;
    private ESPanoSphere mDstPanoSphere;
    // textures made for each sphere, deleted when it is cleared
    private List<ESTextureLoader.Texture> mSrcTextures = new ArrayList<ESTextureLoader.Texture>();
    private List<ESTextureLoader.Texture> mDstTextures = new ArrayList<ESTextureLoader.Texture>();
    private int mTileQuality = 32;

    // guarded by this
    private Bitmap mPendingPreview;
    private List<PendingTile> mPendingTiles = new ArrayList<PendingTile>();
    private boolean mClearSrcPending = false;
    private boolean mClearDstPending = false;

    private static class PendingTile {
        Bitmap mBitmap;
        int mX;
        int mY;

        PendingTile(Bitmap bitmap, int x, int y) {
            mBitmap = bitmap;
            mX = x;
            mY = y;
        }
    }

    public ESPanoramaOpenGL2Renderer() {
    }

    /**
     * Builds the scenes: the panorama scene with the model as its camera, and the morph scene over
     * it, inactive. The spheres themselves are made when the surface is.
     */
    public void setModel(ESPanoramaViewModel model) {
        mModel = model;

        mPanoRoot = new ESSceneObject();
        mPanoScene = new ESSceneRoot(this, model, mPanoRoot, null);
        addScene(mPanoScene);

        mMorphScene = new ESMorphScene(this);
        mMorphScene.setActive(false);
        addScene(mMorphScene);
    }

    /**
     * The number of full-resolution tiles of a panorama; the sphere has 32.
     */
    public void setTileQuality(int tileQuality) {
        mTileQuality = tileQuality;
    }

    public boolean isSurfaceCreated() {
        return isInitialized();
    }

    /**
     * A new surface has a new GL context: fresh spheres replace the old ones before the scenes are
     * created again, and images not yet uploaded stay pending.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        if (mPanoRoot != null) {
            List<ESSceneObject> oldSpheres = new ArrayList<ESSceneObject>();
            if (mSrcPanoSphere != null) {
                mSrcPanoSphere.removeInteractiveElements();
                oldSpheres.add(mSrcPanoSphere);
            }
            if (mDstPanoSphere != null) {
                mDstPanoSphere.removeInteractiveElements();
                oldSpheres.add(mDstPanoSphere);
            }
            mPanoRoot.removeChildren(oldSpheres);

            mSrcPanoSphere = newPanoSphere(true);
            mDstPanoSphere = newPanoSphere(false);
            mSrcTextures.clear();
            mDstTextures.clear();
            synchronized (this) {
                mClearSrcPending = false;
                mClearDstPending = false;
            }
        }

        super.onSurfaceCreated(gl10, eglConfig);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        applyPendingClears();
        super.onDrawFrame(gl10);
    }

    private ESPanoSphere newPanoSphere(boolean active) {
        ESRenderObject.Desc desc = new ESRenderObject.Desc(this, R.raw.shader_vs, R.raw.shader_fs, 0, null, null);
        ESPanoSphere sphere = new ESPanoSphere(desc);
        sphere.setActive(active);
        mPanoRoot.addChild(sphere);
        return sphere;
    }

    /**
     * The morph scene's activation drives the model: on to MORPHING when it starts, back to
     * PANNING (which posts ACTION_DID_MORPH) when it has faded out.
     */
    @Override
    public void sceneActivationChanged(ESSceneRoot scene, boolean active) {
        if (scene != mMorphScene || mModel == null) {
            return;
        }
        if (active) {
            mModel.setState(ESPanoramaViewModel.ViewState.MORPHING);
        }
        else if (mModel.getViewState() == ESPanoramaViewModel.ViewState.MORPHING) {
            mModel.setState(ESPanoramaViewModel.ViewState.PANNING);
        }
    }

    //
    // Called from any thread
    //

    public synchronized void clearLoadedSrcPanorama() {
        discardPendingImages();
        mClearSrcPending = true;
    }

    public synchronized void clearLoadedDstPanorama() {
        discardPendingImages();
        mClearDstPending = true;
    }

    /**
     * Decodes the preview image; processPreviewTexture or processDstPreviewTexture uploads it. A
     * newer preview replaces one not yet uploaded.
     */
    public void loadPreviewTexture(String filePath) {
        Bitmap bitmap = (filePath != null) ? BitmapFactory.decodeFile(filePath) : null;
        synchronized (this) {
            if (mPendingPreview != null) {
                mPendingPreview.recycle();
            }
            mPendingPreview = bitmap;
        }
    }

    /**
     * Decodes tile (x, y), both 0-based; processFullTileTexture uploads it.
     */
    public void updateFullTileTexture(String filePath, int x, int y) {
        Bitmap bitmap = (filePath != null) ? BitmapFactory.decodeFile(filePath) : null;
        if (bitmap != null) {
            synchronized (this) {
                mPendingTiles.add(new PendingTile(bitmap, x, y));
            }
        }
    }

    private synchronized void discardPendingImages() {
        if (mPendingPreview != null) {
            mPendingPreview.recycle();
            mPendingPreview = null;
        }
        for (PendingTile tile : mPendingTiles) {
            tile.mBitmap.recycle();
        }
        mPendingTiles.clear();
    }

    //
    // Called on the GL thread
    //

    /**
     * Shows the pending preview on the source sphere.
     */
    public void processPreviewTexture() {
        applyPendingClears();
        if (!isReady(mSrcPanoSphere)) {
            return;
        }
        Bitmap bitmap = takePendingPreview();
        if (bitmap != null) {
            showPreview(mSrcPanoSphere, uploadTexture(bitmap, mSrcTextures));
        }
    }

    /**
     * Shows the pending preview on the destination sphere, still hidden.
     */
    public void processDstPreviewTexture() {
        applyPendingClears();
        if (!isReady(mDstPanoSphere)) {
            return;
        }
        Bitmap bitmap = takePendingPreview();
        if (bitmap != null) {
            showPreview(mDstPanoSphere, uploadTexture(bitmap, mDstTextures));
        }
    }

    /**
     * Puts the pending tiles on the source sphere; tile (x, y) is number y * 8 + x.
     */
    public void processFullTileTexture() {
        applyPendingClears();
        if (!isReady(mSrcPanoSphere)) {
            return;
        }

        List<PendingTile> pending;
        synchronized (this) {
            pending = new ArrayList<PendingTile>(mPendingTiles);
            mPendingTiles.clear();
        }

        List<ESFullResTileObject> tiles = mSrcPanoSphere.getFullResTiles();
        int tilesWide = mSrcPanoSphere.getTilesWide();
        int tileCount = Math.min(mTileQuality, tiles.size());
        for (PendingTile tile : pending) {
            int index = tile.mY * tilesWide + tile.mX;
            if (tile.mX >= 0 && tile.mX < tilesWide && index >= 0 && index < tileCount) {
                tiles.get(index).setTexture(uploadTexture(tile.mBitmap, mSrcTextures));
            }
            else {
                tile.mBitmap.recycle();
            }
        }
    }

    /**
     * Starts the fade of the morph scene, which puts the model into MORPHING. Without a surface
     * there is nothing to fade, and the morph ends at once.
     */
    public void startTransition() {
        applyPendingClears();
        if (mMorphScene == null) {
            return;
        }
        if (!mMorphScene.isInitialized()) {
            mModel.setState(ESPanoramaViewModel.ViewState.MORPHING);
            mModel.setState(ESPanoramaViewModel.ViewState.PANNING);
            return;
        }
        mMorphScene.getTransitionObject().start();
        mMorphScene.setActive(true);
    }

    /**
     * The destination sphere becomes the one shown, and the old source, cleared, waits as the next
     * destination.
     */
    public void resetSrcPanoSphereAsDest() {
        applyPendingClears();
        if (mSrcPanoSphere == null) {
            return;
        }

        ESPanoSphere sphere = mSrcPanoSphere;
        mSrcPanoSphere = mDstPanoSphere;
        mDstPanoSphere = sphere;

        List<ESTextureLoader.Texture> textures = mSrcTextures;
        mSrcTextures = mDstTextures;
        mDstTextures = textures;

        mSrcPanoSphere.setActive(true);
        mDstPanoSphere.setActive(false);
        clearSphere(mDstPanoSphere, mDstTextures);
    }

    public void removeInteractiveElements() {
        applyPendingClears();
        if (isReady(mSrcPanoSphere)) {
            mSrcPanoSphere.removeInteractiveElements();
        }
    }

    /**
     * Replaces the interactive elements of the source sphere with the model's: one slink per
     * connection, pointing at the ground below the destination, and one hotspot per world tag in
     * its direction. Element ids are the indexes in the model.
     */
    public void updateSlinks() {
        applyPendingClears();
        if (mModel == null || !isReady(mSrcPanoSphere)) {
            return;
        }

        mSrcPanoSphere.removeInteractiveElements();

        List<ESInteractiveElement> elements = new ArrayList<ESInteractiveElement>();

        int slinkCount = Math.min(mModel.getCountSlinks(), 16);
        for (int i = 0; i < slinkCount; i++) {
            float[] slinkData = mModel.slinkDataAtIndex(i);
            // the location is in rig heights from the camera, so the ground is at y - 1
            float yaw = (float) Math.toDegrees(Math.atan2(slinkData[0], -slinkData[2]));
            float pitch = (float) Math.toDegrees(Math.atan2(slinkData[1] - 1.0f,
                    Math.hypot(slinkData[0], slinkData[2])));
            elements.add(newInteractiveElement(i, ESInteractiveElement.Type.Slink, SLINK_SIZE, yaw, pitch,
                    R.drawable.slink));
        }

        List<ESWorldTag> worldTags = new ArrayList<ESWorldTag>(mModel.getWorldTags());
        for (int i = 0; i < worldTags.size(); i++) {
            ESWorldTag tag = worldTags.get(i);
            ESInteractiveElement.Type type = ESInteractiveElement.Type.Other;
            if (tag.getTagType() == ESWorldTagType.Photo) {
                type = ESInteractiveElement.Type.WorldTag_Photo;
            }
            else if (tag.getTagType() == ESWorldTagType.Video) {
                type = ESInteractiveElement.Type.WorldTag_Video;
            }
            elements.add(newInteractiveElement(i, type, WORLD_TAG_SIZE, tag.getYaw(), tag.getPitch(),
                    R.drawable.hotspot));
        }

        mSrcPanoSphere.addInteractiveElements(elements);
    }

    /**
     * The element's quad faces the camera straight ahead; its transform turns it to the heading
     * (0 ahead, 90 right) and pitch (up positive) given.
     */
    private ESInteractiveElement newInteractiveElement(int id, ESInteractiveElement.Type type, float size,
                                                       float yaw, float pitch, int texture) {
        ESTransform transform = new ESTransform();
        Matrix.setRotateM(transform.getMatrix(), 0, -yaw, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(transform.getMatrix(), 0, pitch, 1.0f, 0.0f, 0.0f);

        ESRenderObject.Desc desc = new ESRenderObject.Desc(this, R.raw.shader_vs, R.raw.shader_fs, 0,
                transform, null);
        ESInteractiveElement element = new ESInteractiveElement(desc, size, id, type);
        element.setTextureToResource(texture);
        return element;
    }

    //
    // Helpers on the GL thread
    //

    private boolean isReady(ESPanoSphere sphere) {
        // the tiles exist once the sphere's onCreate has run
        return isInitialized() && sphere != null && sphere.getFullResTiles() != null;
    }

    private synchronized Bitmap takePendingPreview() {
        Bitmap bitmap = mPendingPreview;
        mPendingPreview = null;
        return bitmap;
    }

    private ESTextureLoader.Texture uploadTexture(Bitmap bitmap, List<ESTextureLoader.Texture> owner) {
        ESTextureLoader.Texture texture = getTextureLoader().loadTextureFromBitmap(bitmap);
        bitmap.recycle();
        owner.add(texture);
        return texture;
    }

    private void showPreview(ESPanoSphere sphere, ESTextureLoader.Texture texture) {
        sphere.getPreviewCube().setTexture(texture);
        sphere.getUnloadPanoSphere().setActive(false);
    }

    private void applyPendingClears() {
        boolean clearSrc;
        boolean clearDst;
        synchronized (this) {
            clearSrc = mClearSrcPending;
            clearDst = mClearDstPending;
            mClearSrcPending = false;
            mClearDstPending = false;
        }
        if (clearSrc) {
            clearSphere(mSrcPanoSphere, mSrcTextures);
        }
        if (clearDst) {
            clearSphere(mDstPanoSphere, mDstTextures);
        }
    }

    /**
     * Back to the unloaded look: no preview, tiles or interactive elements, textures deleted.
     */
    private void clearSphere(ESPanoSphere sphere, List<ESTextureLoader.Texture> textures) {
        if (isReady(sphere)) {
            sphere.clearPreviewAndTiles();
        }
        if (isInitialized()) {
            for (ESTextureLoader.Texture texture : textures) {
                getTextureLoader().deleteTexture(texture);
            }
        }
        textures.clear();
    }
}
