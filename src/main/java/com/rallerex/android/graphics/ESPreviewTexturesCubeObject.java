package com.rallerex.android.graphics;

/**
 * The low-resolution preview of a panorama on the inside of a cube around the camera. The
 * preview image holds the six cube faces as squares side by side, left to right: front
 * (heading 0), right (90), back (180), left (270), up and down; up continues the front face
 * upwards and down continues it downwards. The cube stays inactive until setTexture gives it an
 * image.
 */
class ESPreviewTexturesCubeObject extends ESCubeObject {

    public ESPreviewTexturesCubeObject(Desc description) {
        super(description, 2.0f);
    }

    /**
     * Four vertices per face, in the order top left, top right, bottom left, bottom right as seen
     * from the centre; runs from the ESCubeObject constructor, so only mSize is set.
     */
    @Override
    protected float[] createVertices() {
        float h = mSize / 2.0f;
        float[][] corners = {
                // front (-z)
                {-h, h, -h}, {h, h, -h}, {-h, -h, -h}, {h, -h, -h},
                // right (+x)
                {h, h, -h}, {h, h, h}, {h, -h, -h}, {h, -h, h},
                // back (+z)
                {h, h, h}, {-h, h, h}, {h, -h, h}, {-h, -h, h},
                // left (-x)
                {-h, h, h}, {-h, h, -h}, {-h, -h, h}, {-h, -h, -h},
                // up (+y), its lower edge on the front face
                {-h, h, h}, {h, h, h}, {-h, h, -h}, {h, h, -h},
                // down (-y), its upper edge on the front face
                {-h, -h, -h}, {h, -h, -h}, {-h, -h, h}, {h, -h, h},
        };

        float[] verts = new float[24 * 5];
        for (int i = 0; i < 24; i++) {
            int face = i / 4;
            int corner = i % 4;
            verts[i * 5] = corners[i][0];
            verts[i * 5 + 1] = corners[i][1];
            verts[i * 5 + 2] = corners[i][2];
            verts[i * 5 + 3] = (face + (corner % 2)) / 6.0f;
            verts[i * 5 + 4] = (corner / 2 == 0) ? 0.0f : 1.0f;
        }
        return verts;
    }

    /**
     * Two triangles per face.
     */
    @Override
    public short[] createIndices() {
        short[] indices = new short[36];
        for (int face = 0; face < 6; face++) {
            short base = (short) (face * 4);
            indices[face * 6] = base;
            indices[face * 6 + 1] = (short) (base + 2);
            indices[face * 6 + 2] = (short) (base + 1);
            indices[face * 6 + 3] = (short) (base + 1);
            indices[face * 6 + 4] = (short) (base + 2);
            indices[face * 6 + 5] = (short) (base + 3);
        }
        return indices;
    }

    /**
     * Like ESFullResTileObject.setTexture: a texture activates the cube, null deactivates it.
     */
    public void setTexture(ESTextureLoader.Texture texture) {
        mTexture = texture;

        setActive(texture != null);
    }
}
