/*
 * Draws a textured square of side mSize at local z -0.9 as a two-triangle strip. Each square
 * carries an element ID and a Type that callers can read back. onCreate builds the mesh and shader
 * program. The texture comes only from setTextureToResource, and onDraw binds mTexture with no
 * null check, so that call must happen before the first draw.
 */
package com.rallerex.android.graphics;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ESInteractiveElement extends ESRenderObject {
    private int mElementId = 0;
    private Type mType = Type.Other;
    private float mSize = 1.0f;
    private int mViewProjectionLoc;
    private int mTextureLoc;
    private ESTextureLoader.Texture mTexture;
    
    /**
     * Carried as a tag for callers; no code here branches on it.
     */
    public enum Type {
        Other, Slink, WorldTag_Photo, WorldTag_Video,
    };
    
    public ESInteractiveElement(Desc description, float size, int elementId, Type type) {
        super(description);
        mSize = size;
        mElementId = elementId;
        mType = type;
    }
    
    @Override
    protected void onCreate() {
        super.onCreate();
        
        // Uses half the size so the square is centred on the origin; size 2 spans -1..1.
        float size2 = mSize / 2.0f;
        // Four corners in strip order. U falls from 1 to 0 as x rises and V is 1 at the bottom, so
        // the image is mirrored horizontally in local space.
        float verts[] = new float[]{
            // X, Y, Z, U, V
            -size2, -size2, -.9f,  1.0f, 1.0f,
            -size2, size2, -.9f,  1.0f, 0.0f,
            size2, -size2, -.9f,  0.0f, 1.0f,
            size2, size2, -.9f, 0.0f, 0.0f,
        };
        
        // There is no index buffer: the four vertices form two triangles as a strip.
        ESMeshLoader.RawData rd = new ESMeshLoader.RawData("ESSlinkObject - size:" + String.valueOf(mSize),
                FloatBuffer.wrap(verts), null, ESMeshLoader.VertexFormat.VF_3D_2T, GLES20.GL_TRIANGLE_STRIP);

        mRenderModel = getRenderer().getMeshLoader().LoadMesh(rd);
        
        ESPrograms programFactory = getRenderer().getPrograms();
        mProgram = programFactory.loadProgramFromFiles(mDescription.mVertexShader, mDescription.mFragmentShader, mRenderModel);
        
        if(mProgram != 0) {
            mViewProjectionLoc = GLES20.glGetUniformLocation(mProgram, "worldViewProjection");
            mTextureLoc = GLES20.glGetUniformLocation(mProgram, "tex1");
        }
    }
    
    @Override
    protected void onDraw() {
        
        GLES20.glDisable(GLES20.GL_CULL_FACE);  // turn of back face culling
        // With depth testing off, the element is alpha-blended over whatever was drawn before it.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST); // turn off depth test
        
        // for translucency
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); 
        
        //The matrix in local space is converted straight to clip space
        float[] wvp = getWorldViewProjectionTransform();
        
        GLES20.glUseProgram(mProgram);
        
        //Update the shader uniforms that are dependent of the mesh transform and texture 
        GLES20.glUniformMatrix4fv(mViewProjectionLoc, 1, false, wvp, 0);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getGLName());
        GLES20.glUniform1i(mTextureLoc, 0);
        
        mRenderModel.render();
        
    }

    public int getElementId() {
        return mElementId;
    }
    
    public Type getType() {
        return mType;
    }

    /**
     * Replaces any earlier texture with the one loaded through the renderer's texture loader.
     */
    public void setTextureToResource(int resId) {
        ESTextureLoader textureManager = getRenderer().getTextureLoader();
        mTexture = textureManager.loadTextureFromResource(resId);
    }
    
  }
