/*
 * Uploads vertex and index data into OpenGL ES 2.0 buffer objects and draws them. LoadMesh caches
 * one Mesh per RawData identifier, so a later RawData with an identifier it already knows reuses
 * the uploaded buffers and only supplies the primitive type for a fresh RenderModel. A Mesh keeps
 * the buffer handles, vertex layout and counts; bind attaches its buffers and sets attribute
 * pointers for slots 0 to 2, and bindAttributesToShader maps those same slots to shader attribute
 * names. RenderModel.render binds the mesh and issues one glDrawElements per render pass. Every GL
 * call here needs a current context, and clearData only empties the cache map.
 */
package com.rallerex.android.graphics;

import static android.opengl.GLES20.*;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ESMeshLoader {
    /**
     * Keyed by RawData.mIdentifier, and the first RawData seen for an id wins: a later RawData
     * with the same id but different data still gets the first mesh.
     */
    private Map<String, Mesh> mLoadedMeshes = new HashMap<String, Mesh>();

    public RenderModel LoadMesh(RawData rawData) {
        String id = rawData.mIdentifier;
        if (!mLoadedMeshes.containsKey(id)) {
            Mesh mesh = new Mesh(rawData);
            mLoadedMeshes.put(id, mesh);
        }

        // A new RenderModel on every call, so each caller owns its own render-pass list while
        // sharing the cached Mesh.
        RenderModel renderModel = new RenderModel(mLoadedMeshes.get(id), rawData);
        return renderModel;
    }

    public void clearData() {
        mLoadedMeshes.clear();
    }

    ///////////////////////////////////////////////
    // Classes and helpers to enable ESMesh to draw
    ///////////////////////////////////////////////

    // supported vertex formats
    public enum VertexFormat {
        // position data only, composed of 3 floats
        VF_3D,
        // position and texture, each composed of 3 and 2 floats respectively
        VF_3D_2T,
        // position, normal, and texture, each composed of 3, 3, and 2 floats respectively
        VF_3D_3N_2T
    }

    /**
     * Creates one GL buffer, binds it to target and uploads data, writing the handle to
     * bufferIDs[0] and the byte size to bufferIDs[1], so bufferIDs needs at least two entries. The
     * new buffer stays bound to target afterwards.
     */
    private static void loadBytesToBuffer(int target, Buffer data, int[] bufferIDs /* expects array containing bufferID, bufferSize */) {
        int bytesPerElement = 1;
        if (data instanceof ShortBuffer) {
            bytesPerElement = 2;
        } else if (data instanceof FloatBuffer) {
            bytesPerElement = 4;
        }
        // Size comes from limit(), not remaining(): a FloatBuffer with limit 24 gives 24 * 4 = 96
        // bytes. Any Buffer type other than Short or Float counts one byte per element.
        bufferIDs[1] = data.limit() * bytesPerElement;

        int bufferIDArray[] = new int[1];
        bufferIDArray[0] = 0;
        glGenBuffers(1, bufferIDArray, 0);

        bufferIDs[0] = bufferIDArray[0];

        // pack up data and send
        glBindBuffer(target, bufferIDs[0]);
        glBufferData(target, bufferIDs[1], data, GL_STATIC_DRAW);
    }

    /**
     * Stride in bytes of one interleaved vertex at 4 bytes per float: 12, 20 or 32. A null vf
     * throws NullPointerException at the switch.
     */
    public static int sizeOfVertex(VertexFormat vf) {
        switch (vf) {
            case VF_3D:
                return 3 * 4;
            case VF_3D_2T:
                return 3 * 4 + 2 * 4;
            case VF_3D_3N_2T:
                return 3 * 4 + 3 * 4 + 2 * 4;
        }
        return 0;
    }

    /**
     * Input handed to LoadMesh. mIndexData may be null, in which case Mesh generates sequential
     * indices, and mPrimitiveType is passed straight to glDrawElements as the draw mode.
     */
    public static class RawData {
        String mIdentifier;
        FloatBuffer mVertexData; //number of elements in this is numverts times the number of floats

        ShortBuffer mIndexData; //number of elements in this is num indices (usually numverts, assuming every vertex is a triangle vertex and an index)
        VertexFormat mVertexFormat;
        int mPrimitiveType;

        public RawData(String identifier, FloatBuffer vertexData, ShortBuffer indexData, VertexFormat vertexFormat, int primitiveType) {
            mIdentifier = identifier;
            mVertexData = vertexData;
            mIndexData = indexData;
            mVertexFormat = vertexFormat;
            mPrimitiveType = primitiveType;
        }
    }

    public static class Mesh {
        private int mNumVertices = 0;
        private int mNumIndices = 0;
        private int mVertexSize = 0;

        private int mVertexBuffer; // assumes a buffer containing packed interleaved vertices
        private int mIndexBuffer; // buffer of shorts
        private VertexFormat mVertexFormat = VertexFormat.VF_3D_3N_2T;

        private int mIndexType = GL_UNSIGNED_SHORT;

        /**
         * mVertexSize has to be set before the upload, because the vertex count is derived by
         * dividing the uploaded byte size by it.
         */
        protected Mesh(RawData data) {
            mVertexFormat = data.mVertexFormat;
            mVertexSize = ESMeshLoader.sizeOfVertex(mVertexFormat);

            int vbuff[] = new int[2];
            // setup vertex buffer
            loadBytesToBuffer(GL_ARRAY_BUFFER, data.mVertexData, vbuff);

            mVertexBuffer = vbuff[0];

            // For example, 96 bytes of VF_3D_3N_2T data at a 32-byte stride gives 3 vertices; any
            // partial trailing vertex is dropped by the integer division.
            mNumVertices = vbuff[1] / mVertexSize;


            ShortBuffer indexData = data.mIndexData;

            // if we have no index data, create some of our own.
            if (indexData == null) {
                // The loop counter is a short, so this path covers at most 32767 vertices; with
                // more, i wraps to -32768 and the array access throws.
                short[] indexArray = new short[mNumVertices];
                for (short i = 0; i < mNumVertices; i++) {
                    indexArray[i] = i;
                }
                // The wrapped buffer has position 0 and a limit equal to the array length, so
                // every generated index is counted and uploaded.
                indexData = ShortBuffer.wrap(indexArray);
            }

            // pack up data and send
            loadBytesToBuffer(GL_ELEMENT_ARRAY_BUFFER, indexData, vbuff);

            // vbuff is reused, and its entries now hold the index buffer's handle and byte size
            // instead of the vertex buffer's.
            mIndexBuffer = vbuff[0];
            // For example, 6 shorts upload as 12 bytes, and 12 / 2 gives 6 indices.
            mNumIndices = vbuff[1] / getIndexSizeInBytes();

            calculateBoundingSphere(data.mVertexData);
        }

        /**
         * Averages all vertex positions, which are the first 3 floats of each vertex, then finds
         * the largest distance from that centre. It reads by absolute index up to capacity(), so
         * the buffer's position is ignored.
         */
        private void calculateBoundingSphere(FloatBuffer vdata) {
            float[] accumulatedPos = new float[]{0.0f, 0.0f, 0.0f};

            // The step is the number of floats per vertex: 32 / 4 = 8 for VF_3D_3N_2T, so vindex
            // visits 0, 8, 16 and so on.
            for (int vindex = 0; vindex < vdata.capacity(); vindex += mVertexSize / 4) {
                accumulatedPos[0] += vdata.get(vindex + 0);
                accumulatedPos[1] += vdata.get(vindex + 1);
                accumulatedPos[2] += vdata.get(vindex + 2);
            }

            // Divides by the vertex count taken from the upload; with zero vertices this is 0 / 0
            // and every component becomes NaN.
            accumulatedPos[0] /= mNumVertices;
            accumulatedPos[1] /= mNumVertices;
            accumulatedPos[2] /= mNumVertices;


            // Squared distances are compared, so only the single largest one needs a square root.
            float maxRadiusSqr = 0.0f;

            for (int vindex = 0; vindex < vdata.capacity(); vindex += mVertexSize / 4) {
                float radx = vdata.get(vindex + 0) - accumulatedPos[0];
                float rady = vdata.get(vindex + 1) - accumulatedPos[1];
                float radz = vdata.get(vindex + 2) - accumulatedPos[2];
                float radiusSqr = (radx * radx + rady * rady + radz * radz);

                if (radiusSqr > maxRadiusSqr) {
                    maxRadiusSqr = radiusSqr;
                }
            }

            float radius = (float) Math.sqrt(maxRadiusSqr);

            // the sphere is not used yet
            Sphere boundingSphere = new Sphere(accumulatedPos, radius);
        }

        /**
         * Offsets follow the packed layout. Position is at byte 0; for VF_3D_3N_2T the normal is
         * at 12 and the texcoord at 24, and for VF_3D_2T the texcoord is at 12. The stride is
         * always the whole vertex size, and GL_ARRAY_BUFFER must already be bound to this mesh.
         */
        private void prepVertexAttributesForRendering() {
            switch (mVertexFormat) {
                case VF_3D: {
                    glEnableVertexAttribArray(0); // pos
                    glVertexAttribPointer(0, 3, GL_FLOAT, false, mVertexSize, 0);
                }
                break;
                case VF_3D_3N_2T: {
                    glEnableVertexAttribArray(0); // pos
                    glVertexAttribPointer(0, 3, GL_FLOAT, false, mVertexSize, 0);

                    glEnableVertexAttribArray(1); // normal
                    glVertexAttribPointer(1, 3, GL_FLOAT, false, mVertexSize, 12);

                    glEnableVertexAttribArray(2); // texcoord
                    glVertexAttribPointer(2, 2, GL_FLOAT, false, mVertexSize, 24);
                }
                break;
                case VF_3D_2T: {
                    glEnableVertexAttribArray(0); // pos
                    glVertexAttribPointer(0, 3, GL_FLOAT, false, mVertexSize, 0);

                    glEnableVertexAttribArray(1); // texcoord
                    glVertexAttribPointer(1, 2, GL_FLOAT, false, mVertexSize, 12);
                }
                break;
            }
        }

        // binds the mesh to the current context.
        public void bind() {
            // The vertex buffer has to be bound before the attribute pointers are set, because
            // glVertexAttribPointer records whichever array buffer is bound at the time of the
            // call.
            glBindBuffer(GL_ARRAY_BUFFER, mVertexBuffer);
            prepVertexAttributesForRendering();

            // glDrawElements reads its indices and byte offsets from the buffer bound here.
            glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, mIndexBuffer);
        }

        // binds vertex elements of the mesh to shader attributes.
        public void bindAttributesToShader(int program) {
            // Slots match prepVertexAttributesForRendering. glBindAttribLocation only takes effect
            // when the program is next linked, so this has to run before glLinkProgram.
            switch (mVertexFormat) {
                case VF_3D_3N_2T: {
                    glBindAttribLocation(program, 0, "position");
                    glBindAttribLocation(program, 1, "normal");
                    glBindAttribLocation(program, 2, "texCoord");
                }
                break;
                case VF_3D: {
                    glBindAttribLocation(program, 0, "position");
                }
                break;
                case VF_3D_2T: {
                    glBindAttribLocation(program, 0, "position");
                    glBindAttribLocation(program, 1, "texCoord");
                }
                break;
            }
        }

        public int getNumIndices() {
            return mNumIndices;
        }

        public int getIndexType() {
            return mIndexType;
        }

        /**
         * Returns 2 in every case here, because mIndexType is never reassigned.
         */
        public int getIndexSizeInBytes() {
            if (mIndexType == GL_UNSIGNED_SHORT) {
                return 2;
            }

            return 1;
        }
    }

    /**
     * A list of draw calls over a shared Mesh; each pass draws a range of the mesh's index buffer
     * with its own primitive type.
     */
    public static class RenderModel {
        private Mesh mMesh;
        /**
         * Turns pass offsets, which are counted in indices, into the byte offsets that
         * glDrawElements expects.
         */
        private int mBytesPerIndex = 1;

        public static class RenderPass {
            public int mPrimitiveType;
            public int mOffset;
            public int mNumElements;

            public RenderPass(int primitiveType, int offset, int numElements) {
                mPrimitiveType = primitiveType;
                mOffset = offset;
                mNumElements = numElements;
            }
        }

        private ArrayList<RenderPass> mRenderPasses = new ArrayList<RenderPass>();

        /**
         * Replaces the list rather than appending to it, so the default whole-mesh pass from the
         * constructor is dropped; the given list is stored by reference.
         */
        public void setRenderPasses(ArrayList<RenderPass> passes) {
            mRenderPasses = passes;
        }

        public RenderModel(Mesh mesh, RawData rawData) {
            mMesh = mesh;
            mBytesPerIndex = mesh.getIndexSizeInBytes();
            // The default pass draws every index from offset 0 with the RawData's primitive type.
            RenderPass pass = new RenderPass(rawData.mPrimitiveType, 0, mMesh.getNumIndices());
            mRenderPasses.add(pass);
        }

        public final Mesh getMesh() {
            return mMesh;
        }

        public void render() {
            mMesh.bind();

            for (RenderPass pass : mRenderPasses) {
                // For example, an offset of 6 with 2-byte indices starts drawing at byte 12 of the
                // element buffer.
                glDrawElements(pass.mPrimitiveType, pass.mNumElements, mMesh.getIndexType(), pass.mOffset * mBytesPerIndex);
            }
        }
    }
}
