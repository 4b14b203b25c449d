package com.rallerex.android.graphics;

import android.opengl.GLES20;

/**
 * An offscreen frame buffer: an RGBA colour texture and a 16-bit depth buffer of the given size.
 * The GL objects are made on the first bind, on the GL thread.
 */
class ESRenderBuffer {
    private int mWidth;
    private int mHeight;
    private ESTextureLoader.Texture mColorTexture;
    private int mFrameBuffer = 0;
    private int mDepthBuffer = 0;
    private int mTexture = 0;

    /**
     * colorTexture is the texture to draw into; null makes the buffer create its own.
     */
    public ESRenderBuffer(int width, int height, ESTextureLoader.Texture colorTexture) {
        mWidth = width;
        mHeight = height;
        mColorTexture = colorTexture;
    }

    public void bind() {
        if (mFrameBuffer == 0) {
            create();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Forgets the GL names after the context that held them is gone; the next bind makes new ones.
     */
    public void reset() {
        mFrameBuffer = 0;
        mDepthBuffer = 0;
        mTexture = 0;
    }

    private void create() {
        int[] names = new int[1];

        if (mColorTexture != null) {
            mTexture = mColorTexture.getGLName();
        }
        else {
            GLES20.glGenTextures(1, names, 0);
            mTexture = names[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }

        GLES20.glGenRenderbuffers(1, names, 0);
        mDepthBuffer = names[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mDepthBuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, mWidth, mHeight);

        GLES20.glGenFramebuffers(1, names, 0);
        mFrameBuffer = names[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mDepthBuffer);
    }
}
