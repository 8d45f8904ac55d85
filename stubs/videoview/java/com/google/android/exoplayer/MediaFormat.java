/*
 * Stand-in for ExoPlayer 1's MediaFormat, which is not served: the track description that the
 * video view stand-in (com.devbrackets.android.exomedia.EMVideoView) reports for each track.
 */
package com.google.android.exoplayer;

public class MediaFormat {
    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;

    public MediaFormat(String mimeType, int width, int height, int bitrate) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        return "MediaFormat(" + mimeType + ", " + width + ", " + height + ", " + bitrate + ")";
    }
}
