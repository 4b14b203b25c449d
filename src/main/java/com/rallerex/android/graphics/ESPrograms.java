package com.rallerex.android.graphics;

import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds GL programs from shader sources kept as raw resources, one program per pair of shaders.
 */
class ESPrograms {
    private Map<String, Integer> mLoadedPrograms = new HashMap<String, Integer>();

    /**
     * The mesh of renderModel binds its vertex attributes to the program before linking, so the
     * shaders name them as the mesh's format does (position, texCoord). Returns 0 when a shader
     * fails to compile or the program fails to link.
     */
    public int loadProgramFromFiles(int vertexShader, int fragmentShader, ESMeshLoader.RenderModel renderModel) {
        String key = vertexShader + "/" + fragmentShader;
        Integer loaded = mLoadedPrograms.get(key);
        if (loaded != null) {
            return loaded.intValue();
        }

        int vs = compileShader(GLES20.GL_VERTEX_SHADER, readSource(vertexShader));
        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, readSource(fragmentShader));
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        renderModel.getMesh().bindAttributesToShader(program);
        GLES20.glLinkProgram(program);
        // the program keeps the shaders until it is deleted itself
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("ESPrograms", "Failed to link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }

        mLoadedPrograms.put(key, Integer.valueOf(program));
        return program;
    }

    /**
     * Only drops the cached entries: it runs when a new GL context has replaced the old one.
     */
    public void clearData() {
        mLoadedPrograms.clear();
    }

    private static int compileShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("ESPrograms", "Failed to compile shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static String readSource(int resId) {
        try {
            InputStream in = ESOpenGL2Renderer.mResources.openRawResource(resId);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("ESPrograms", "Failed to read shader resource " + resId, e);
            return null;
        }
    }
}
