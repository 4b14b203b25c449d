/*
 * Plays a business video in a VideoView with standard media controls, pausing when the activity
 * pauses and rewinding to the start when playback completes. The Business comes from the
 * "business" extra and must be present, because its videoId is read at once to build the stream
 * URL. The toolbar offers a done item that leaves through the superclass back handling.
 */
package com.pelnonix.android.ypmobile;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.enums.ToolbarMenuItem;
import com.pelnonix.android.ypmobile.log.LogClickListener;
import com.pelnonix.androidtablet.ypmobile.R;

public class VideoDetailActivity extends YPContainerActivity implements MediaPlayer.OnCompletionListener {

    private Business m_business;
    private VideoView m_video;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_business = getIntent().getParcelableExtra("business");
        setContentView(R.layout.activity_video_detail);

        View decor = getWindow().getDecorView();
        ViewUtil.addOnClickListeners(decor, LogClickListener.get(this));

        m_video = (VideoView)decor.findViewById(R.id.video_detail_viewer);
        m_video.setMediaController(new MediaController(this));
        m_video.setOnCompletionListener(this);

        // The URL is the video_url string followed by videoId/videoId_360.mp4; for a videoId of
        // "abc" it ends in "abc/abc_360.mp4".
        StringBuilder videoUri = new StringBuilder(getString(R.string.video_url)).append(m_business.videoId).append("/").append(m_business.videoId).append("_360.mp4");
        m_video.setVideoURI(Uri.parse(videoUri.toString()));
        m_video.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only while playing keeps the current position, so playback can pick up from the
        // same point.
        if (m_video.isPlaying()) {
            m_video.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title and the done tag are applied again on every resume, not just once in onCreate.
        Toolbar actionBarToolbar = getActionBarToolbar();
        actionBarToolbar.setTitle(getString(R.string.photo_gallery));
        actionBarToolbar.setTag(ToolbarMenuItem.MENU_ITEM_DONE);

        enableToolbarBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_primary:
                // The primary menu item leaves through the superclass back handling.
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the start without restarting playback, so the next play through the controls
        // begins at the start.
        if (!m_video.isPlaying()) {
            m_video.seekTo(0);
        }
    }
}
