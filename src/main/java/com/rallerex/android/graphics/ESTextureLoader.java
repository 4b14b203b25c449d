package com.rallerex.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.util.SparseArray;

/**
 * Creates GL textures from image resources (cached per resource id) and from decoded bitmaps.
 * Every call needs the GL thread.
 */
class ESTextureLoader {

    public static class Texture {
        private int mGLName;
        private int mWidth;
        private int mHeight;

        public Texture(int glName, int width, int height) {
            mGLName = glName;
            mWidth = width;
            mHeight = height;
        }

        public int getGLName() {
            return mGLName;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private SparseArray<Texture> mResourceTextures = new SparseArray<Texture>();

    /**
     * Decodes the resource unscaled through ESOpenGL2Renderer.mResources. Returns null when it
     * can't be decoded.
     */
    public Texture loadTextureFromResource(int resId) {
        Texture texture = mResourceTextures.get(resId);
        if (texture == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(ESOpenGL2Renderer.mResources, resId, options);
            if (bitmap == null) {
                Log.w("ESTextureLoader", "Failed to decode texture resource " + resId);
                return null;
            }
            texture = loadTextureFromBitmap(bitmap);
            bitmap.recycle();
            mResourceTextures.put(resId, texture);
        }
        return texture;
    }

    /**
     * Uploads the bitmap into a new texture with linear filtering, clamped at the edges. The
     * bitmap stays the caller's.
     */
    public Texture loadTextureFromBitmap(Bitmap bitmap) {
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return new Texture(names[0], bitmap.getWidth(), bitmap.getHeight());
    }

    public void deleteTexture(Texture texture) {
        if (texture != null) {
            GLES20.glDeleteTextures(1, new int[]{texture.getGLName()}, 0);
        }
    }

    /**
     * Only drops the cached entries, like ESMeshLoader.clearData: it runs when a new GL context
     * has replaced the one that held the textures.
     */
    public void clearData() {
        mResourceTextures.clear();
    }
}
