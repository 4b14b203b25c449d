/*
 * A render object that builds its children when created: a placeholder sphere that starts out
 * shown, a hidden cube preview, and a grid of full-resolution tiles that is also kept in its own
 * list for direct access. Interactive elements are added as children and registered with the
 * renderer for picking. Removing them walks the children with a collecting runnable, unregisters
 * each interactive element and removes the collected set in one batch after the walk.
 * clearPreviewAndTiles returns the view to its starting state: no interactive elements, tiles and
 * previews inactive, and the placeholder active.
 */
package com.rallerex.android.graphics;

import com.rallerex.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ESPanoSphere extends ESRenderObject {
    private int mTilesWide = 8;
    /**
     * An 8-wide grid half as tall gives 8 * 4 = 32 tiles. The count is computed once at
     * construction, so changing mTilesWide later does not change it.
     */
    private int mTilesTotal = mTilesWide * (mTilesWide / 2);
    private List<ESFullResTileObject> mFullResTiles;
    private ESUnloadedPanoSphereObject mUnloadedPanoSphere;

    // alternative representations of the preview
    private ESPreviewTexturesCubeObject mPreviewCube;
    private ESPreviewSphereObject mPreviewSphere;


    //
    // Inline implementations and getters
    //

    public ESPanoSphere(ESRenderObject.Desc desc) {
        super(desc);
    }

    public ESUnloadedPanoSphereObject getUnloadPanoSphere() {
        return mUnloadedPanoSphere;
    }

    public ESPreviewTexturesCubeObject getPreviewCube() {
        return mPreviewCube;
    }

    private void setFullResTiles(List<ESFullResTileObject> tiles) {
        mFullResTiles = tiles;
    }

    public int getTilesWide() {
        return mTilesWide;
    }

    public List<ESFullResTileObject> getFullResTiles() {
        return mFullResTiles;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // initialize here, add children
        ESRenderObject.Desc descUnloadedPano = new ESRenderObject.Desc(
                getRenderer(), R.raw.solidcolor_vs, R.raw.solidcolor_fs, R.raw.test, null,
                null);
        mUnloadedPanoSphere = new ESUnloadedPanoSphereObject(descUnloadedPano);
        addChild(mUnloadedPanoSphere);
        mUnloadedPanoSphere.setActive(true);

        // add the cube preview
        ESRenderObject.Desc descPreviewCube = new ESRenderObject.Desc(
                getRenderer(), R.raw.shader_vs, R.raw.shader_fs, 0, null,
                null);

        mPreviewCube = new ESPreviewTexturesCubeObject(descPreviewCube);
        addChild(mPreviewCube);
        mPreviewCube.setActive(false);

        // add fullres tiles
        ESRenderObject.Desc descPanoSphere = new ESRenderObject.Desc(
                getRenderer(), R.raw.shader_vs, R.raw.shader_fs, R.raw.test, null,
                null);

        List<ESFullResTileObject> tiles = new ArrayList<ESFullResTileObject>();

        // Each tile gets its index from 0 to mTilesTotal - 1 and shares the same desc.
        for (int i = 0; i < mTilesTotal; i++) {
            ESFullResTileObject tile = new ESFullResTileObject(descPanoSphere, i);
            addChild(tile);
            tiles.add(tile);
        }

        // add a pointer to each tile so we don't have to iterate over all the children every time we need to touch them
        setFullResTiles(tiles);
    }

    /**
     * Each element becomes both a pickable object in the renderer and a child, in list order.
     */
    public void addInteractiveElements(List<ESInteractiveElement> elements) {
        for (ESInteractiveElement elem : elements) {
            // register selectable objects
            getRenderer().registerSelectableObject(elem);
            addChild(elem);
        }
    }

    public void removeInteractiveElements() {
        // Children are only collected during the walk and removed afterwards, so the child
        // collection stays unchanged while iterateOverChildren goes through it.
        CollectSlinksRunnable collectSlinks = new CollectSlinksRunnable() {
            @Override
            public void handleSlinkObject(ESInteractiveElement interactiveElement) {
                // The super call records the element in slinkChildren before it is unregistered.
                super.handleSlinkObject(interactiveElement);

                // unregister selectable objects
                ESPanoSphere.this.getRenderer().unregisterSelectableObject(interactiveElement);
            }

            @Override
            public void run() {
                ESSceneObject sceneObject = getSceneObject();
                // Only ESInteractiveElement children are collected; all other children stay in
                // place.
                if (sceneObject instanceof ESInteractiveElement) {
                    handleSlinkObject((ESInteractiveElement) sceneObject);
                }
            }
        };

        iterateOverChildren(collectSlinks);
        removeChildren(collectSlinks.slinkChildren);
    }

    /**
     * onCreate has to have run first, because mFullResTiles and mUnloadedPanoSphere are set there.
     */
    public void clearPreviewAndTiles() {
        removeInteractiveElements();

        for (ESFullResTileObject tile : mFullResTiles) {
            tile.setActive(false);
        }

        if(mPreviewCube != null) {
            mPreviewCube.setActive(false);
        }

        if(mPreviewSphere != null) {
            mPreviewSphere.setActive(false);
        }


        mUnloadedPanoSphere.setActive(true);
    }

    /**
     * Base for child walkers that gather objects into slinkChildren. handleSlinkObject only
     * records the object, and subclasses choose in run which children qualify and add their own
     * side effects.
     */
    public abstract class CollectSlinksRunnable extends ESSceneObject.Runnable {
        public Collection<ESSceneObject> slinkChildren = new ArrayList<ESSceneObject>();

        public void handleSlinkObject(ESInteractiveElement interactiveElement) {
            slinkChildren.add(interactiveElement);
        }
    }
}
