/*
 * Plays one video full-screen. init() attaches a MediaController anchored to the view, then
 * onCreate passes the "url" extra to the VideoView as a path and starts playback.
 */
package com.valvavo.flextutor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valvavo.flextutor.R;

/** Plays the video file at the "url" extra with the standard playback controls. */
public class PlayVideo extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_play_video);
        // Has to come before the lines below, because videoView is null until init() assigns it.
        init();
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        videoView.start();
    }

    private void init() {
        videoView = findViewById(R.id.vv_video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }
}
