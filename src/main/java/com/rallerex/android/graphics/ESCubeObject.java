/*
 * Base for render objects whose geometry subclasses supply as position-plus-texture-coordinate
 * vertices and triangle indices. The constructor builds both arrays once from the size. onCreate
 * turns them into a mesh, loads an optional texture and links the shader program, then looks up
 * the matrix and sampler uniforms. onDraw sets up alpha blending and draws with the
 * world-view-projection matrix.
 */
package com.rallerex.android.graphics;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

abstract class ESCubeObject extends ESRenderObject {
    
    protected float mSize = 1.0f;
    protected float[] mVerts;
    protected short[] mIndices;
    protected ESTextureLoader.Texture mTexture;
    protected int mViewProjectionLoc;
    protected int mTextureLoc;

    public ESCubeObject(Desc description, float size) {
        super(description);
        mSize = size;
        // These run from this constructor, before a subclass's own field initializers have run, so
        // implementations may rely on mSize but not on their own fields.
        mVerts = createVertices();
        mIndices = createIndices();
    }
    
    protected abstract float[] createVertices();
    
    public abstract short[] createIndices();
    
    @Override
    protected void onCreate() {
        super.onCreate();
        
        // The mesh is named after the size, for example "CubeObject - size:2.0". Its vertices are
        // a 3D position plus 2D texture coordinates, drawn as indexed triangles.
        ESMeshLoader.RawData rd = new ESMeshLoader.RawData("CubeObject - size:" + String.valueOf(mSize),
                FloatBuffer.wrap(mVerts), ShortBuffer.wrap(mIndices), ESMeshLoader.VertexFormat.VF_3D_2T, GLES20.GL_TRIANGLES);
        mRenderModel = getRenderer().getMeshLoader().LoadMesh(rd);
        
        ESTextureLoader textureManager = getRenderer().getTextureLoader();
        // A texture resource ID of 0 means no texture is loaded.
        if(mDescription.mTexture != 0)
            mTexture = textureManager.loadTextureFromResource(mDescription.mTexture);

        //Load the shaders and program
        ESPrograms programFactory = getRenderer().getPrograms();
        mProgram = programFactory.loadProgramFromFiles(mDescription.mVertexShader, mDescription.mFragmentShader, mRenderModel);
        
        // Uniform locations are looked up only when the program was created, which a nonzero ID
        // indicates.
        if(mProgram != 0) {
            mViewProjectionLoc = GLES20.glGetUniformLocation(mProgram, "worldViewProjection");
            mTextureLoc = GLES20.glGetUniformLocation(mProgram, "tex1");
        }
    }
    
    @Override
    protected void onDraw() {
        
        // With depth testing off and blending on, draw order alone decides what appears on top.
        GLES20.glDisable(GLES20.GL_CULL_FACE);  // turn of back face culling
        GLES20.glDisable(GLES20.GL_DEPTH_TEST); // turn of depth test
        
        // for translucency
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glFrontFace(GLES20.GL_CW);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); 
        
        //The matrix in local space is converted straight to clip space
        float[] wvp = getWorldViewProjectionTransform();
        
        GLES20.glUseProgram(mProgram);
        
        //Update the shader uniforms that are dependent of the mesh transform and texture 
        GLES20.glUniformMatrix4fv(mViewProjectionLoc, 1, false, wvp, 0);
        
        // The texture is bound to unit 0, and the sampler uniform is set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getGLName());
        GLES20.glUniform1i(mTextureLoc, 0);
        
        mRenderModel.render();
    }

}
