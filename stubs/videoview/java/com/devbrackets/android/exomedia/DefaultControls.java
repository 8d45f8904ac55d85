/*
 * Stand-in for the video view library's controls overlay (not served): a bar with the buttons
 * btn_back, btn_bitrate, btn_subtitle and btn_fullscreen from res/layout/exomedia_controls.xml.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class DefaultControls extends LinearLayout {
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public DefaultControls(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0x99000000);
        LayoutInflater.from(context).inflate(R.layout.exomedia_controls, this);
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
