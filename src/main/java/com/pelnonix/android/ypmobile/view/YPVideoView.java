/*
 * Calls an optional listener after each start or pause call, once VideoView's own call has
 * returned. With no listener set, both calls behave as in VideoView.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when playback starts or pauses, also when the built-in media
 * controller does it.
 */
public class YPVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    /**
     * Only one listener is kept; a later setPlayPauseListener replaces it, and null stops the
     * callbacks.
     */
    private PlayPauseListener mListener;

    public YPVideoView(Context context) {
        super(context);
    }

    public YPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Runs on every start call, with no check of whether the video was already playing.
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mListener != null) {
            mListener.onPause();
        }
    }
}
