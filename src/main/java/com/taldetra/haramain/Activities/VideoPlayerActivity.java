/*
 * Plays one video stream in the library's video view and lets the user pick a video track
 * (labelled by resolution or bitrate) and a subtitle language from popup lists anchored to buttons
 * inside the player's default controls. onCreate picks the source: first the static videoItem with
 * its subtitles, then a URL from the intent extras, then a fixed default stream. Each onResume
 * calls loadVideo. Without subtitles it sets the URL directly; with subtitles a DownloadTask saves
 * each subtitle file to external storage and then sets the video together with the local subtitle
 * URIs on the UI thread. onStop saves the playback position, which onPrepared seeks back to only
 * on the subtitle path.
 */
package com.taldetra.haramain.Activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetra.haramain.Models.SubtitleItem;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.Constants;
import com.taldetra.haramain.Utilities.FontManager;
import com.taldetra.haramain.Utilities.Utils;
import com.devbrackets.android.exomedia.EMVideoView;
import com.devbrackets.android.exomedia.event.EMVideoViewClickedEvent;
import com.google.android.exoplayer.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VideoPlayerActivity extends AppCompatActivity {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    /**
     * Static handoff from the launching screen. onCreate reads it once, and loadVideo sets it back
     * to null after each load, so a later launch that does not set it falls back to the intent URL
     * or the default stream.
     */
    public static VideoItem videoItem = null;
    EMVideoView emVideoView;
    ImageButton backButton;
    ImageButton bitRatebtn;
    ImageButton subButton;
    /**
     * Parallel to subtitles: subUrl[i] is the URL of subtitles[i], and DownloadTask returns its
     * URIs in the same order.
     */
    String[] subUrl = null;
    /**
     * Cached popup labels, built on the first open and then edited in place to move the selection
     * marker. A label starts either with selected_icon plus a space or with four spaces. The click
     * handlers swap one prefix for the other, and the adapter's startsWith test depends on that
     * same prefix.
     */
    private String[] bitdata, subdata;
    /**
     * The popup shown most recently; the item click listeners dismiss it through this field.
     */
    ListPopupWindow popupWindow;
    SubtitleItem[] subtitles = null;
    int selected_sub = 0;
    /**
     * Playback position in milliseconds, saved in onStop and restored by the seek in onPrepared.
     */
    private long current = 0;
    private ImageButton btnFullScreen;
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        emVideoView = (EMVideoView) findViewById(R.id.video_viewer);
        emVideoView.setDefaultControlsEnabled(true);
        emVideoView.setOnTouchListener(new MyTouchListener(this));
        // Highlights a control button while it is pressed and clears it on release. It returns
        // false so the button's click listener still gets the event.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.rounded_corners);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(android.R.color.transparent);
                }
                return false;
            }
        };

        // These buttons are looked up inside the library's default controls view, so that controls
        // layout must contain these ids.
        backButton = (ImageButton) emVideoView.defaultControls.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        backButton.setOnTouchListener(touchListener);

        bitRatebtn = (ImageButton) emVideoView.defaultControls.findViewById(R.id.btn_bitrate);
        bitRatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBitrates(v);

            }
        });
        bitRatebtn.setOnTouchListener(touchListener);


        subButton = (ImageButton) emVideoView.defaultControls.findViewById(R.id.btn_subtitle);
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitles == null || subtitles.length == 0)
                    Toast.makeText(VideoPlayerActivity.this, "No subtitle available", Toast.LENGTH_LONG).show();
                else {
                    showSubs(v);
                }
            }
        });
        subButton.setOnTouchListener(touchListener);

        btnFullScreen = (ImageButton) emVideoView.defaultControls.findViewById(R.id.btn_fullscreen);
        // Hidden, so the user cannot reach the fullscreen toggle from the controls.
        btnFullScreen.setVisibility(View.GONE);

        if (videoItem != null) {
            url = videoItem.getUrl();
            // Both arrays are sized from the item's subtitle list. For an item with no subtitles
            // they are empty, and loadVideo takes the direct path.
            subtitles = new SubtitleItem[videoItem.getSubtitles().size()];
            subUrl = new String[videoItem.getSubtitles().size()];
            Log.d(TAG, "Video " + videoItem + " is added");
            for (int i = 0; i < subtitles.length; i++) {
                subtitles[i] = videoItem.getSubtitle(i);
                subUrl[i] = subtitles[i].getUrl();
            }

        } else if (getIntent().getExtras() != null && !getIntent().getExtras().getString(Constants.VIDEO_URL_KEY.toString()).isEmpty()) {
            url = getIntent().getExtras().getString(Constants.VIDEO_URL_KEY.toString());
            Log.d(TAG, "Loading video from url: " + url);
            Utils.appendLog(this, TAG, "Loading video from url: " + url);
            if (getIntent().hasExtra(Constants.VIDEO_BG_URL_KEY.toString())) {
                String previewImage = getIntent().getStringExtra(Constants.VIDEO_BG_URL_KEY.toString());
                Log.d(TAG, "Loading preview image from url: " + previewImage);
            }

        } else {
            // Last choice when neither videoItem nor an intent URL is present.
            url = "http://cdn.videohost.example/vods3/_definst_/mp4:amazons3/media/MED-20160212T480.mp4/playlist.m3u8";
            Log.d(TAG, "Loading default video from url: " + url);
            Utils.appendLog(this, TAG, "Loading default video from url: " + url);

        }

        // Track types: 0 = video, 1 = audio, 2 = text
        emVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Controls fade out 2000 ms after the stream is ready.
                emVideoView.hideControls(2 * 1000);
                if (subtitles != null && subtitles.length > 0) {
                    emVideoView.seekTo((int) current);
                }
                Log.d(TAG, "Audio count is " + emVideoView.emExoPlayer.getTrackCount(1));
                Utils.appendLog(VideoPlayerActivity.this, TAG, "Audio count is " + emVideoView.emExoPlayer.getTrackCount(1));

                Log.d(TAG, "Video count is " + emVideoView.emExoPlayer.getTrackCount(0));
                Utils.appendLog(VideoPlayerActivity.this, TAG, "Video count is " + emVideoView.emExoPlayer.getTrackCount(0));

                // Track switching is disabled when there is exactly one video track, or no video
                // track and exactly one audio track. For example, video 1 disables the button,
                // while video 0 with audio 2 leaves it on. Nothing in this class enables it again.
                if ((emVideoView.emExoPlayer.getTrackCount(0) == 1 || (emVideoView.emExoPlayer.getTrackCount(1) == 1
                        && emVideoView.emExoPlayer.getTrackCount(0) == 0))) {
                    Log.d(TAG, "Audio not bitrates");
                    bitRatebtn.setEnabled(false);
                }

                emVideoView.start();
                if (mediaPlayer != null) {
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                        }
                    });
                }
            }
        });

        // The click handler also guards against an empty list, but disabling the button here keeps
        // it from reacting at all.
        if (subtitles == null || subtitles.length == 0) {
            subButton.setEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DownloadTask requests storage permission and returns null when it is missing. Once the
        // first result is a grant, loadVideo runs again and starts a new download.
        switch (requestCode) {
            // Only the first result is checked.
            case Utils.REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideo();
                } else {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so coming back from the
        // background reloads the stream. On the subtitle path this downloads again, reusing files
        // already on disk.
        loadVideo();
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Pauses only when the player reports at least one video track.
        if (emVideoView.emExoPlayer.getTrackCount(0) > 0)
            emVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (emVideoView.emExoPlayer.getTrackCount(0) > 0) {
            // The position is read after stopping, and the next onPrepared seeks to it when
            // subtitles exist.
            emVideoView.stopPlayback();
            current = emVideoView.getCurrentPosition();
        }

        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new gesture detector is attached after a configuration change, so touches keep showing
        // the controls.
        emVideoView.setOnTouchListener(new MyTouchListener(this));
    }

    private void loadVideo() {
        // This method uses the url, subtitles and subUrl fields set in onCreate, not videoItem, so
        // it still works after videoItem has been cleared.
        if (subtitles != null && subtitles.length != 0) {
            Log.d(TAG, "With subtitle");
            Utils.appendLog(this, TAG, "With subtitle: " + videoItem);
            // A new task is started on each call; an AsyncTask instance can be executed only once.
            new DownloadTask(this, url, subUrl).execute();
        } else {
            Log.d(TAG, "Without subtitle");
            Utils.appendLog(this, TAG, "Without subtitle: " + videoItem);
            emVideoView.setVideoURI(Uri.parse(url));
            Log.d(TAG, "number of tracks is " + emVideoView.emExoPlayer.getTrackCount(2));
            videoItem = null;
            emVideoView.showControls();
        }
    }

    /**
     * Returns "" when either dimension is unknown. For example, a width of 1280 and a height of
     * 720 gives "1280x720".
     */
    private static String buildResolutionString(MediaFormat format) {
        return format.width == MediaFormat.NO_VALUE || format.height == MediaFormat.NO_VALUE
                ? "" : format.width + "x" + format.height;
    }

    /**
     * Skips empty parts: ("", "1.50Mbit") gives "1.50Mbit", while ("a", "b") gives "a, b".
     */
    private static String joinWithSeparator(String first, String second) {
        return first.length() == 0 ? second : (second.length() == 0 ? first : first + ", " + second);
    }


    /**
     * Converts bits per second to megabits with two decimals. Locale.US keeps the dot as the
     * decimal mark, so 1500000 gives "1.50Mbit".
     */
    private static String buildBitrateString(MediaFormat format) {
        return format.bitrate == MediaFormat.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    private void showSubs(final View v) {
        // Row 0 is "No subtitle" and row i+1 is subtitles[i]. The marker goes on whichever row
        // matches getSubTitle(), where -1 means subtitles are off.
        if (subdata == null || subdata.length == 0) {
            subdata = new String[subtitles.length + 1];
            if (-1 == emVideoView.getSubTitle())
                subdata[0] = getResources().getString(R.string.selected_icon) + " No Subtitle";
            else subdata[0] = "    No subtitle";
            for (int i = 0; i < subtitles.length; i++) {
                SubtitleItem subitem = subtitles[i];
                String name = subitem.getLanguage();
                if (i == emVideoView.getSubTitle())
                    name = getResources().getString(R.string.selected_icon) + " " + name;
                else name = "    " + name;

                subdata[i + 1] = name;
            }
        }
        AdapterView.OnItemClickListener mylistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is "No subtitle", so subtitle indexes are shifted by one
                position = position - 1;
                // For example, tapping row 0 gives position -1, so setSubTitle(-1) turns subtitles
                // off. If subtitle 1 was active, row 2 loses the marker and row 0 gains it.
                if (emVideoView.getSubTitle() != position) {
                    Toast.makeText(VideoPlayerActivity.this, "Subtitle language changed to " + subdata[position + 1].trim(), Toast.LENGTH_LONG).show();
                    // The old row is unmarked before the new row is marked, so only one label
                    // carries the marker when the list is reopened.
                    subdata[emVideoView.getSubTitle() + 1] = subdata[emVideoView.getSubTitle() + 1].replace(getResources().getString(R.string.selected_icon) + " ", "    ");
                    subdata[position + 1] = subdata[position + 1].replace("    ", getResources().getString(R.string.selected_icon) + " ");
                    emVideoView.setSubTitle(position);

                } else
                    Toast.makeText(VideoPlayerActivity.this, subdata[position + 1].replace(getResources().getString(R.string.selected_icon) + " ", "    ").trim() + " is already the selected subtitle language", Toast.LENGTH_LONG).show();
                popupWindow.dismiss();
            }
        };

        showListMenu(v, subdata, mylistener);
    }

    private void showBitrates(final View v) {
        // One label per video track, built once per activity instance from the formats the player
        // reports.
        if (bitdata == null || bitdata.length == 0) {
            bitdata = new String[emVideoView.emExoPlayer.getTrackCount(0)];
            for (int i = 0; i < emVideoView.emExoPlayer.getTrackCount(0); i++) {
                MediaFormat format = emVideoView.emExoPlayer.getTrackFormat(0, i);
                Log.d(TAG, "index of track is " + i);
                Log.d(TAG, "name of track is " + format.toString());
                String name = "";

                // With no resolution, the label is the bitrate alone, or "" if that is unknown
                // too. Otherwise it is the resolution alone. For example, unknown dimensions with
                // a bitrate of 800000 give "0.80Mbit", and a 640 by 360 format gives "640x360".
                if (buildResolutionString(format).isEmpty()) {
                    name = joinWithSeparator(buildResolutionString(format), buildBitrateString(format));
                } else {
                    name = buildResolutionString(format);
                }

                // Only the first track falls back to "Auto". Later tracks without resolution or
                // bitrate keep an empty label.
                if (name.isEmpty() && i == 0) {
                    name = "Auto";
                }
                // getVideoTrack() is compared with the track index, so row i always stands for
                // track i.
                if (i == emVideoView.getVideoTrack())
                    name = getResources().getString(R.string.selected_icon) + " " + name.trim();
                else name = "    " + name.trim();

                bitdata[i] = name;
            }
        }

        AdapterView.OnItemClickListener mylistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Unlike the subtitle list, popup rows map directly to track indexes with no
                // shift.
                if (emVideoView.getVideoTrack() != position) {
                    Toast.makeText(VideoPlayerActivity.this, "Bitrate changed to " + bitdata[position].trim(), Toast.LENGTH_LONG).show();
                    bitdata[emVideoView.getVideoTrack()] = bitdata[emVideoView.getVideoTrack()].replace(getResources().getString(R.string.selected_icon) + " ", "    ");
                    bitdata[position] = bitdata[position].replace("    ", getResources().getString(R.string.selected_icon) + " ");
                    emVideoView.setVideoTrack(position);
                    // Gives the tapped row the selected background right away, before the popup is
                    // dismissed.
                    view.setBackgroundResource(R.color.bg_pressed);
                } else
                    Toast.makeText(VideoPlayerActivity.this, bitdata[position].replace(getResources().getString(R.string.selected_icon) + " ", "    ").trim() + " is already the selected bitrate", Toast.LENGTH_LONG).show();
                popupWindow.dismiss();
            }
        };
        showListMenu(v, bitdata, mylistener);
    }

    private void showListMenu(final View v, final String[] data, AdapterView.OnItemClickListener mylistener) {

        // A new popup is built on each call and kept in the field so the item listeners can
        // dismiss it.
        popupWindow = new ListPopupWindow(this);

        // Reuses row views through a ViewHolder kept in each row's tag, so findViewById runs only
        // when a row is first inflated.
        ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.row_category2, data) {
            private class ViewHolder {

                public TextView tvcontent;
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.row_category2, null, true);

                    holder = new ViewHolder();
                    holder.tvcontent = (TextView) convertView.findViewById(R.id.txt_content_title);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A recycled row gets this row's text and marking too.
                holder.tvcontent.setText(data[pos]);
                // Styling is decided by the label prefix alone, so the marker prefix and this
                // check must match.
                if (data[pos].startsWith(getResources().getString(R.string.selected_icon) + " ")) {
                    convertView.setBackgroundResource(R.color.bg_pressed);
                    holder.tvcontent.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundResource(android.R.color.transparent);
                    holder.tvcontent.setTextColor(getResources().getColor(R.color.textColor));
                }

                FontManager.markAsIconContainer(convertView);
                return convertView;
            }
        };

        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(mylistener);
        // When the popup closes, however it closes, the controls hide after 500 ms.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emVideoView.hideControls(500);
            }
        });

        popupWindow.setWidth(Utils.dpToPx(170));
        // The controls are shown first because the anchor button sits inside them.
        emVideoView.showControls();
        popupWindow.show();
    }


    /**
     * A single object serves as both the gesture callback and the view's touch listener. Each
     * event goes to the detector, then the controls are shown (hidden again after 2 s while
     * playing), then a click event is posted on the view's bus. Returning true consumes every
     * touch.
     */
    private class MyTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;

        public MyTouchListener(Context context) {
            this.gestureDetector = new GestureDetector(context, this);
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent m) {
            // Logs the touched view's width, and the widths of whichever inner video views exist,
            // against the screen width.
            Utils.appendLog(VideoPlayerActivity.this, TAG, "touch View width is " + v.getWidth() + " while screen width is " + Utils.getWidth());
            if (emVideoView.videoView != null)
                Utils.appendLog(VideoPlayerActivity.this, TAG, "touch video width is " + emVideoView.videoView.getWidth() + " while screen width is " + Utils.getWidth());
            if (emVideoView.exoVideoTextureView != null)
                Utils.appendLog(VideoPlayerActivity.this, TAG, "touch exovideo width is " + emVideoView.exoVideoTextureView.getWidth() + " while screen width is " + Utils.getWidth());
            gestureDetector.onTouchEvent(m);
            Log.d(TAG, "On touch");
            if (emVideoView.defaultControls != null) {
                emVideoView.defaultControls.show();
                if (emVideoView.isPlaying()) {
                    emVideoView.defaultControls.hideDelayed(2 * 1000);
                }
            }
            if (emVideoView.bus != null) {
                emVideoView.bus.post(new EMVideoViewClickedEvent());
            }

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(TAG, "single tab");
            if (emVideoView.videoView != null)
                Utils.appendLog(VideoPlayerActivity.this, TAG, "single tab width is " + emVideoView.videoView.getWidth() + " while screen width is " + Utils.getWidth());
            if (emVideoView.exoVideoTextureView != null)
                Utils.appendLog(VideoPlayerActivity.this, TAG, "touch exovideo width is " + emVideoView.exoVideoTextureView.getWidth() + " while screen width is " + Utils.getWidth());
            return true;


        }
    }


    /**
     * Downloads each subtitle off the UI thread into a "Haramain" folder on external storage and
     * returns local URIs in the same order as urls. onPostExecute then hands them to the player.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Uri[]> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private String[] urls = null;
        private boolean error = false;
        private String vUrl = null;

        public DownloadTask(Context context, String url, String[] urls) {
            this.context = context;
            this.urls = urls;
            this.vUrl = url;
        }

        @Override
        protected Uri[] doInBackground(Void... sUrls) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // srt[j] corresponds to urls[j] and to subtitles[j], which is the index setSubTitle
            // uses.
            Uri[] srt = new Uri[urls.length];
            try {
                // The check runs on the background thread. The answer arrives in
                // onRequestPermissionsResult, which calls loadVideo again.
                if (!Utils.hasPermission(VideoPlayerActivity.this)) {
                    Log.e(TAG, "No permission to write to file");
                    Utils.requestPermission(VideoPlayerActivity.this);
                    return null;
                }

                for (int j = 0; j < urls.length; j++) {
                    String urlpath = urls[j];
                    Log.d(TAG, "downloading subtitle from " + urlpath);
                    Utils.appendLog(VideoPlayerActivity.this, TAG, "downloading subtitle from " + urlpath);

                    URL url = new URL(urlpath);
                    // The connection is opened before the cache check, so each subtitle URL is
                    // requested even when a saved file is used.
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // download the file
                    Log.d(TAG, "Connected to " + urlpath);

                    input = connection.getInputStream();

                    // The file name is the text after the last "/": a URL ending in "subs/ar.srt"
                    // is saved as "ar.srt". Two URLs ending in the same name share one file.
                    String name = urlpath.split("/")[urlpath.split("/").length - 1];

                    // Let's store the extracted files so we can feed its path to our video player
                    File fDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Haramain");
                    // mkdir creates only this one folder level, directly under the external
                    // storage root.
                    if (!fDir.isDirectory()) {
                        fDir.mkdir();
                    }

                    // Construct the actual file object
                    File file = new File(fDir, name);

                    // A file with the right name is reused as it is, without checking its size or
                    // content.
                    if (file.exists()) {
                        srt[j] = Uri.fromFile(file);
                    } else {
                        Log.d(TAG, "Suburl is not there downloading to " + file.getAbsolutePath());
                        Utils.appendLog(VideoPlayerActivity.this, TAG, "Suburl is not there downloading to " + file.getAbsolutePath());
                        // Written under another name and renamed once whole, so that an
                        // interrupted download is not reused.
                        File partFile = new File(fDir, name + ".part");
                        output = new FileOutputStream(partFile);
                        Log.d(TAG, "Created file " + file.getAbsolutePath());
                        byte data[] = new byte[4096];
                        long total = 0;
                        int count = 0;
                        while ((count = input.read(data)) != -1) {
                            Log.d(TAG, "Writing data " + count + " data to file");
                            total += count;
                            output.write(data, 0, count);
                        }
                        output.close();
                        partFile.renameTo(file);
                        Log.d(TAG, "downloaded subtitle at/sdcard/Haramain/" + name);
                        srt[j] = Uri.fromFile(file);
                    }
                    // Each subtitle's stream and connection are closed before the next URL is
                    // opened.
                    input.close();
                    connection.disconnect();

                }

            } catch (Exception e) {
                // On any exception, all URIs are dropped, including ones already saved, and error
                // tells onPostExecute not to select a subtitle.
                error = true;
                return null;

            } finally {
                // Closes whatever stream and connection the loop left open when it stopped early.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            Log.d(TAG, "returning " + srt.length + "subtitle");
            Utils.appendLog(VideoPlayerActivity.this, TAG, "returning " + srt.length + "subtitle");
            return srt;

        }

        @Override
        protected void onPostExecute(Uri[] result) {
            // This is the only place the subtitle path sets the video. If doInBackground returned
            // null (missing permission or a failure), it passes null as the subtitle URIs.
            emVideoView.setVideoURI(Uri.parse(vUrl), result);
            // selected_sub is 0 and is not changed in this class, so the first downloaded subtitle
            // is turned on, unless the download failed.
            if (!error)
                emVideoView.setSubTitle(selected_sub);
            // Cleared so a later launch does not reuse this item by accident.
            videoItem = null;
            emVideoView.showControls();
        }

    }
}
