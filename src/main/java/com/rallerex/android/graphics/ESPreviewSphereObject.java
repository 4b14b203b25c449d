package com.rallerex.android.graphics;

/**
 * The preview on a sphere, the alternative to ESPreviewTexturesCubeObject that ESPanoSphere
 * keeps a slot for. Nothing builds one in this version, so it only carries the scene-object
 * state that ESPanoSphere switches.
 */
class ESPreviewSphereObject extends ESRenderObject {

    public ESPreviewSphereObject(Desc description) {
        super(description);
    }
}
