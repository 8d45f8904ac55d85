/*
 * Stand-in for the video view library's player (not served): it holds the tracks that
 * EMVideoView read from the stream. Track types: 0 video, 1 audio, 2 text.
 */
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer.MediaFormat;

import java.util.ArrayList;
import java.util.List;

public class EMExoPlayer {
    public static final int RENDER_VIDEO = 0;
    public static final int RENDER_AUDIO = 1;
    public static final int RENDER_TEXT = 2;

    private List<List<MediaFormat>> tracks = emptyTracks();

    static List<List<MediaFormat>> emptyTracks() {
        List<List<MediaFormat>> tracks = new ArrayList<>();
        for (int type = RENDER_VIDEO; type <= RENDER_TEXT; type++) {
            tracks.add(new ArrayList<MediaFormat>());
        }
        return tracks;
    }

    void setTracks(List<List<MediaFormat>> tracks) {
        this.tracks = tracks;
    }

    public int getTrackCount(int type) {
        return tracks.get(type).size();
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return tracks.get(type).get(index);
    }
}
