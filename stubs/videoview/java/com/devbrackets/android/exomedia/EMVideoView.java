/*
 * Stand-in for the video view library's EMVideoView (not served), in the modified form this app
 * calls. It renders and decodes nothing. setVideoURI reads the stream over HTTP on a background
 * thread to learn its tracks: an HLS master playlist gives one video track per #EXT-X-STREAM-INF,
 * other video content one video track, audio/* content one audio track, and each subtitle URI a
 * text track. Then the prepared listener is called on the main thread with a null MediaPlayer. A
 * stream that can't be read never prepares. The position runs with the clock while playing.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer.MediaFormat;
import com.squareup.otto.Bus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMVideoView extends RelativeLayout {
    private static final String TAG = EMVideoView.class.getSimpleName();
    private static final Pattern RESOLUTION = Pattern.compile("(?:^|,)RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern BANDWIDTH = Pattern.compile("(?:^|,)BANDWIDTH=(\\d+)");

    public DefaultControls defaultControls;
    public EMExoPlayer emExoPlayer = new EMExoPlayer();
    public View videoView;
    public View exoVideoTextureView;
    public Bus bus;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnPreparedListener onPreparedListener;
    /** Counts the loads, so that a stream read for an earlier URI or before a stop is dropped. */
    private int loadCount = 0;
    private boolean playing = false;
    private long position = 0;
    private long playingSince = 0;
    private int subTitle = -1;
    private int videoTrack = 0;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new View(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDefaultControlsEnabled(boolean enabled) {
        if (enabled && defaultControls == null) {
            defaultControls = new DefaultControls(getContext(), this);
            addView(defaultControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, null);
    }

    public void setVideoURI(final Uri uri, Uri[] subtitles) {
        final int load = ++loadCount;
        pause();
        position = 0;
        emExoPlayer.setTracks(EMExoPlayer.emptyTracks());
        final List<List<MediaFormat>> tracks = EMExoPlayer.emptyTracks();
        if (subtitles != null) {
            for (Uri subtitle : subtitles) {
                if (subtitle != null) {
                    tracks.get(EMExoPlayer.RENDER_TEXT).add(new MediaFormat("application/x-subrip",
                            MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE));
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    readTracks(uri.toString(), tracks);
                } catch (IOException e) {
                    Log.e(TAG, "Can't read the stream " + uri, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        emExoPlayer.setTracks(tracks);
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(null);
                        }
                    }
                });
            }
        }).start();
    }

    private static void readTracks(String url, List<List<MediaFormat>> tracks) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String type = connection.getContentType() == null ? "" : connection.getContentType();
            if (type.startsWith("audio/")) {
                tracks.get(EMExoPlayer.RENDER_AUDIO).add(new MediaFormat(type,
                        MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE));
                return;
            }
            List<MediaFormat> video = tracks.get(EMExoPlayer.RENDER_VIDEO);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            if (line != null && line.trim().equals("#EXTM3U")) {
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#EXT-X-STREAM-INF:")) {
                        String attributes = line.substring("#EXT-X-STREAM-INF:".length());
                        Matcher resolution = RESOLUTION.matcher(attributes);
                        Matcher bandwidth = BANDWIDTH.matcher(attributes);
                        boolean hasResolution = resolution.find();
                        video.add(new MediaFormat("video/hls",
                                hasResolution ? Integer.parseInt(resolution.group(1)) : MediaFormat.NO_VALUE,
                                hasResolution ? Integer.parseInt(resolution.group(2)) : MediaFormat.NO_VALUE,
                                bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : MediaFormat.NO_VALUE));
                    }
                }
            }
            if (video.isEmpty()) {
                video.add(new MediaFormat(type, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE, MediaFormat.NO_VALUE));
            }
        } finally {
            connection.disconnect();
        }
    }

    public void start() {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.elapsedRealtime();
        }
        showPlaying();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        showPlaying();
    }

    private void showPlaying() {
        if (defaultControls != null) {
            defaultControls.setPlaying(playing);
        }
    }

    public void stopPlayback() {
        pause();
        // Unlike the library's stopPlayback, nothing is released here; the bump only makes a track
        // read still in flight be dropped when it posts back.
        loadCount++;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only moves the clock-based position, unlike the library's view, which seeks the player; no
     * media is read or checked, so any value is accepted.
     */
    public void seekTo(int milliseconds) {
        position = milliseconds;
        playingSince = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        // Counted from the clock rather than from decoded media as in the library's view: position
        // 5000 with 2000 ms since start gives 7000, even past the stream's end.
        return playing ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    public void showControls() {
        if (defaultControls != null) {
            defaultControls.show();
        }
    }

    public void hideControls(long delay) {
        if (defaultControls != null) {
            defaultControls.hideDelayed(delay);
        }
    }

    /** -1 turns the subtitles off. */
    public void setSubTitle(int index) {
        subTitle = index;
    }

    public int getSubTitle() {
        return subTitle;
    }

    public void setVideoTrack(int index) {
        videoTrack = index;
    }

    public int getVideoTrack() {
        return videoTrack;
    }
}
