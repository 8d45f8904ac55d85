/*
 * Stand-in for the video view library's controls overlay (not served): a bar with the buttons
 * btn_back, btn_bitrate, btn_subtitle and btn_fullscreen from res/layout/exomedia_controls.xml,
 * and a play/pause button of its own.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class DefaultControls extends LinearLayout {
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    private final View playPauseButton;

    public DefaultControls(Context context, final EMVideoView videoView) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x99000000);
        LayoutInflater.from(context).inflate(R.layout.exomedia_controls, this);
        playPauseButton = findViewById(R.id.exomedia_play_pause);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    void setPlaying(boolean playing) {
        playPauseButton.setActivated(playing);
    }

    public void show() {
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
    }

    public void hideDelayed(long delay) {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, delay);
    }
}
