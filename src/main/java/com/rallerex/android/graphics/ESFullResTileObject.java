package com.rallerex.android.graphics;

import android.opengl.GLES20;

import com.rallerex.android.base.textdata.S_32_1;
import com.rallerex.android.base.textdata.S_32_2;
import com.rallerex.android.base.textdata.S_32_3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Every tile loads the same full vertex buffer, and each object draws only its own 144-vertex
 * slice of it.
 */
class ESFullResTileObject extends ESRenderObject {
      
    int mTileIndex;
    private int mViewProjectionLoc;
    private int mTextureLoc;
    private ESTextureLoader.Texture mTexture;
 
    public ESFullResTileObject(Desc description, int index) {
        super(description);
        mTileIndex = index;
    }
  
    @Override
    protected void onCreate() {
        super.onCreate();

        FloatBuffer fsTileVerts = getFullResVertices();
        ESMeshLoader.RawData rd = new ESMeshLoader.RawData("FullResTiles",
                fsTileVerts,
                null,
                ESMeshLoader.VertexFormat.VF_3D_2T,
                0);
        mRenderModel = getRenderer().getMeshLoader().LoadMesh(rd);

        //Create the render passes covering the vertices of this tile
        ArrayList<ESMeshLoader.RenderModel.RenderPass> passes = new ArrayList<ESMeshLoader.RenderModel.RenderPass>();
        // 144 vertices per tile are drawn as 8 triangle strips of 18 (8 * 18 = 144). For example,
        // tile 2 starts at vertex 288.
        int tileStart = mTileIndex * (6 * 2 * 12);  // 144 vertices for each tile
        for(int i = 0; i < 8; ++i) {
            int start = (i * 18) + tileStart;
            passes.add(new ESMeshLoader.RenderModel.RenderPass(GLES20.GL_TRIANGLE_STRIP, start, 18));
        }
        mRenderModel.setRenderPasses(passes);
        // onDraw binds mTexture, so the tile stays inactive until setTexture supplies a non-null
        // texture.
        setActive(false); // we are not rendered initially, it gets activated when the texture is set
        
        //Load the shaders and program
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
        // Unlike the overlay objects, tiles are depth tested.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST); // turn on depth test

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
    
    private FloatBuffer getFullResVertices() {
        
        // room for the vertex data of all tiles
        ByteBuffer vbb = ByteBuffer.allocateDirect(92160);
        // Native order is required because GL reads the bytes directly.
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer fsVerts = vbb.asFloatBuffer();
        
        // the vertex data
        fsVerts.put(S_32_1.s_32_1);
        fsVerts.put(S_32_2.s_32_2);
        fsVerts.put(S_32_3.s_32_3);
        // Rewound so the loader reads from the first vertex.
        fsVerts.position(0);
        return fsVerts;
    }
    
    public void setTexture(ESTextureLoader.Texture texture) {
        mTexture = texture;
        
        // A null texture deactivates the tile so onDraw never binds a missing texture.
        setActive(texture != null);

    }
}
