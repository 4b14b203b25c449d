/*
 * Builds a sphere mesh from three float arrays joined end to end and draws it in one flat colour.
 * onCreate fills one direct buffer with the arrays, loads it as a mesh and splits it into 256
 * strip passes. It then loads the program and looks up its two uniform locations. onDraw reads the
 * object's current world-view-projection and the colour, then renders every pass with culling,
 * depth testing and blending turned off.
 */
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
 * What a panorama shows before its preview arrives: the whole tile sphere in one solid colour,
 * the Desc's colour or mid grey. Its program takes the uniforms worldViewProjection and color.
 */
class ESUnloadedPanoSphereObject extends ESRenderObject {
    private static final float[] DEFAULT_COLOR = {0.5f, 0.5f, 0.5f, 1.0f};

    private int mViewProjectionLoc;
    private int mColorLoc;

    public ESUnloadedPanoSphereObject(Desc description) {
        super(description);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The same vertices as the full-resolution tiles, under the same mesh identifier.
        ByteBuffer vbb = ByteBuffer.allocateDirect((S_32_1.s_32_1.length + S_32_2.s_32_2.length + S_32_3.s_32_3.length) * 4);
        // GL reads the direct buffer's raw bytes as native floats, so the byte order must match
        // the platform; the buffer size is the float count times 4 bytes per float.
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer verts = vbb.asFloatBuffer();
        verts.put(S_32_1.s_32_1);
        verts.put(S_32_2.s_32_2);
        verts.put(S_32_3.s_32_3);
        // Rewinding lets the loader read from the first float instead of from the end, where the
        // puts left the position.
        verts.position(0);

        ESMeshLoader.RawData rd = new ESMeshLoader.RawData("FullResTiles", verts, null,
                ESMeshLoader.VertexFormat.VF_3D_2T, GLES20.GL_TRIANGLE_STRIP);
        mRenderModel = getRenderer().getMeshLoader().LoadMesh(rd);

        // every strip of every tile: 32 tiles of 8 strips of 18 vertices
        ArrayList<ESMeshLoader.RenderModel.RenderPass> passes = new ArrayList<ESMeshLoader.RenderModel.RenderPass>();
        for (int strip = 0; strip < 32 * 8; strip++) {
            // Pass n starts at vertex n times 18, so strip 5 covers vertices 90 to 107, and the
            // 256 passes span 4608 vertices.
            passes.add(new ESMeshLoader.RenderModel.RenderPass(GLES20.GL_TRIANGLE_STRIP, strip * 18, 18));
        }
        mRenderModel.setRenderPasses(passes);

        ESPrograms programFactory = getRenderer().getPrograms();
        mProgram = programFactory.loadProgramFromFiles(mDescription.mVertexShader, mDescription.mFragmentShader, mRenderModel);

        // Uniform locations are looked up only for a program that compiled and linked.
        if (mProgram != 0) {
            mViewProjectionLoc = GLES20.glGetUniformLocation(mProgram, "worldViewProjection");
            mColorLoc = GLES20.glGetUniformLocation(mProgram, "color");
        }
    }

    @Override
    protected void onDraw() {
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);

        float[] wvp = getWorldViewProjectionTransform();
        float[] color = (mDescription.mColor != null) ? mDescription.mColor : DEFAULT_COLOR;

        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mViewProjectionLoc, 1, false, wvp, 0);
        GLES20.glUniform4fv(mColorLoc, 1, color, 0);

        mRenderModel.render();
    }
}
