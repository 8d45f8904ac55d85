/*
 * Plays one video in an ExoMedia EMVideoView and adds custom control buttons for back, bitrate,
 * subtitles and fullscreen. The video comes from one of three places: the static videoItem, a URL
 * passed in the intent extras, or a fixed default URL. If the item has no URL, its details are
 * first fetched by GUID over Volley. Each onResume either fetches those details or copies the
 * item's subtitles and calls loadVideo. When subtitles exist, DownloadTask saves them to external
 * storage in the background and then hands the video and the subtitle file URIs to the player. The
 * bitrate and subtitle menus are label arrays built once and cached, with the current choice
 * marked by a prefix, and both are shown through the shared ListPopupWindow.
 */
package com.taldetra.haramain.Activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldetra.haramain.Models.SubtitleItem;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.MyApplication;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Utilities.Constants;
import com.taldetra.haramain.Utilities.FontManager;
import com.taldetra.haramain.Utilities.RequestManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VideoActivity extends AppCompatActivity{

    /**
     * Static, so it outlives each instance of this activity; onCreate assigns it only when it is
     * null, and requestVideoDetails replaces it with the parsed server item.
     */
    public static VideoItem videoItem = null;
    EMVideoView emVideoView;
    public Toolbar toolbar;
    /**
     * Holds the subtitle download URLs in the same order as subtitles, so subUrl[i] is the URL of
     * subtitles[i]; DownloadTask relies on that order when it logs subtitles[i].
     */
    String[] subUrl = null;
    SubtitleItem [] subtitles = null;
    /**
     * Subtitle index applied after a successful download; nothing in this class changes it from 0,
     * so the first subtitle starts selected.
     */
    int selected_sub = 0;
    /**
     * Playback position in milliseconds, saved in onStop and sought back to in onPrepared.
     */
    private long current = 0;
    LinearLayout container;
    String url = "";
    /**
     * Changed only by toogleFullScreen; onBackPressed and onConfigurationChanged read it to decide
     * what to show.
     */
    private boolean inFullscreen = false;
    private ImageButton btnFullScreen;
    private RelativeLayout relLayout;
    private TextView tvTitle,tvDescription,tvDate;
    ImageButton backButton,bitRatebtn,subButton;
    /**
     * Menu labels built the first time each menu opens and then updated in place when a row is
     * picked, so the marker keeps following the current track.
     */
    private String[] bitdata;
    private String[] subdata;
    /**
     * The most recently shown menu; both item click listeners dismiss it through this field.
     */
    ListPopupWindow popupWindow;
    static RequestManager reqManager;
    private FrameLayout frameLayout;


    private static final String TAG = VideoActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // onCreate already runs on the UI thread, so this Runnable runs at once, and the toolbar
        // is set up before the views below are looked up.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationIcon(R.drawable.ic_drawer);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The back arrow drawable is tinted with textColor before it becomes the
                // home-as-up indicator.
                Drawable upArrow = ContextCompat.getDrawable(VideoActivity.this, R.drawable.ic_arrow_back_black_24dp);
                upArrow.setColorFilter(ContextCompat.getColor(VideoActivity.this, R.color.textColor), PorterDuff.Mode.SRC_ATOP);
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        });

        container = (LinearLayout)findViewById(R.id.container);
        frameLayout = (FrameLayout)findViewById(R.id.frmcnt);
        relLayout = (RelativeLayout)findViewById(R.id.rl_data);
        tvDescription = (TextView)findViewById(R.id.tv_description);
        tvDate = (TextView)findViewById(R.id.tv_date);
        tvTitle = (TextView)findViewById(R.id.tv_title);
        emVideoView = (EMVideoView)findViewById(R.id.video_viewer);
        emVideoView.setDefaultControlsEnabled(true);
        emVideoView.setOnTouchListener(new MyTouchListener(this));
        // Shared by the control buttons to show a rounded highlight while a finger is down. It
        // returns false so the event still reaches each button's click listener.
        View.OnTouchListener otl = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    v.setBackgroundResource(R.drawable.rounded_corners);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(android.R.color.transparent);
                }
                return false;
            }
        };
        // These buttons are looked up inside the EMVideoView default controls layout, not the
        // activity layout, so that layout must contain these ids.
        backButton = (ImageButton)emVideoView.defaultControls.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.this.finish();
            }
        });
        backButton.setOnTouchListener(otl);
        // The in-player back button stays hidden; the toolbar's navigation click also calls
        // finish.
        backButton.setVisibility(View.INVISIBLE);
        bitRatebtn = (ImageButton)emVideoView.defaultControls.findViewById(R.id.btn_bitrate);
        bitRatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBitrates(v);
            }
        });
        bitRatebtn.setOnTouchListener(otl);
        subButton = (ImageButton)emVideoView.defaultControls.findViewById(R.id.btn_subtitle);
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtitle menu needs at least one loaded subtitle; otherwise a toast explains
                // that there is none.
                if(subtitles!=null&&subtitles.length!=0){
                    showSubs(v);
                }else{
                    Toast.makeText(VideoActivity.this,"No subtitle available",Toast.LENGTH_LONG).show();
                }
            }
        });
        subButton.setOnTouchListener(otl);

        btnFullScreen = (ImageButton)emVideoView.defaultControls.findViewById(R.id.btn_fullscreen);
        btnFullScreen.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toogleFullScreen();
            }
        });
        btnFullScreen.setVisibility(View.VISIBLE);

        reqManager = RequestManager.getInstance(this);

        // A preset item with a URL only needs its subtitles copied. A preset item with an empty
        // URL triggers a details fetch by GUID. With no preset item, the intent URL or the default
        // URL is wrapped in a new item with no subtitles.
        if(videoItem != null){
            url = videoItem.getUrl();
            if(!url.isEmpty()){
                loadsubs();
            }else{
                requestVideoDetails();
            }
        }
        else if (getIntent().getExtras() != null && !getIntent().getExtras().getString(Constants.VIDEO_URL_KEY.toString()).isEmpty()) {
            url = getIntent().getExtras().getString(Constants.VIDEO_URL_KEY.toString());
            // The URL becomes the video item that onResume loads.
            videoItem = new VideoItem(url, "", "", "", "", null);
            Log.d(TAG, "Loading video from url: " + url);
            Utils.appendLog(this,TAG,"Loading video from url: " + url);
        } else {
            // Used when neither a preset item nor a non-empty intent URL is present.
            url = "http://cdn.videohost.example/vods3/_definst_/mp4:amazons3/media/default.mp4/playlist.m3u8";
            videoItem = new VideoItem(url, "", "", "", "", null);
            Log.d(TAG, "Loading default video from url: " + url);
            Utils.appendLog(this, TAG, "Loading default video from url: " + url);
        }
        // Runs each time the player finishes preparing a source, which happens again after every
        // loadVideo call.
        emVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                emVideoView.hideControls(2000);
                // Restores the position saved in onStop, but only for the subtitle path.
                if(subtitles!=null&&subtitles.length>0){
                    emVideoView.seekTo((int)current);
                }
                Utils.appendLog(VideoActivity.this,TAG,"Audio count is "+emVideoView.emExoPlayer.getTrackCount(1));
                Utils.appendLog(VideoActivity.this,TAG,"Video count is "+emVideoView.emExoPlayer.getTrackCount(0));
                // && binds tighter than ||, so the button is disabled when there is exactly one
                // video track, or when there are no video tracks and exactly one audio track. For
                // example, 1 video track gives true, 0 video and 1 audio gives true, and 3 video
                // tracks gives false.
                if((( emVideoView.emExoPlayer.getTrackCount(0)) == 1) || (( emVideoView.emExoPlayer.getTrackCount(1)) == 1) && (emVideoView.emExoPlayer.getTrackCount(0) == 0)){
                    Log.d(TAG,"Audio not bitrates");
                    Utils.appendLog(VideoActivity.this, TAG, "Audio not bitrates");
                    bitRatebtn.setEnabled(false);
                }
                /*
                 * Keeps the screen on while the video is playing.
                 */

                if(mp != null) {

                    Log.d(TAG, "Waking the app up");
                    // With a non-null MediaPlayer, the screen is kept on during playback; the seek
                    // listener that follows does nothing.
                    mp.setScreenOnWhilePlaying(true);
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                        }
                    });
               }
            }
        });
        // At this point subtitles exist only if loadsubs ran above. Otherwise the button stays
        // disabled until DownloadTask succeeds.
        if(subtitles==null||subtitles.length==0){
            subButton.setEnabled(false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the storage request is handled; other codes are ignored.
            case Utils.REQUEST_WRITE_STORAGE: {
                // DownloadTask asks for this permission and gives up without it, so when it is
                // granted the subtitles are copied again and the whole load is repeated.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadsubs();
                    loadVideo();
                } else {
                    Toast.makeText(this,
                            "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every onCreate branch leaves videoItem non-null, so only the URL needs checking here. An
        // empty URL means the details must be fetched first; loadsubs and loadVideo then run from
        // the response.
        if(videoItem.getUrl().isEmpty()){
            requestVideoDetails();
        }else{
            loadsubs();
            loadVideo() ;
        }
    }

    @Override
    protected void onPause() {
        // Pauses playback when the activity leaves the foreground.
        emVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {

        // Playback is stopped, and the position is stored for the seek in onPrepared when the
        // activity returns.
        emVideoView.stopPlayback();
        current = emVideoView.getCurrentPosition();

        super.onStop();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the inflated views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen and finishes the activity only when not in fullscreen.
        if(inFullscreen){
            toogleFullScreen();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new gesture listener is attached after each configuration change.
        emVideoView.setOnTouchListener(new MyTouchListener(this));

        // Details come back in portrait only outside fullscreen, so rotating back does not undo
        // fullscreen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The details panel is hidden in landscape whether or not fullscreen is on.
            relLayout.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT&&!inFullscreen) {
            relLayout.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entering fullscreen hides the details panel and the frame, sets the window fullscreen flag
     * and removes the container padding. Leaving restores the flags, shows the action bar, shows
     * the frame, shows the details only in portrait and sets padding to 15dp.
     */
    private void toogleFullScreen(){
        if(!inFullscreen){
            emVideoView.setKeepScreenOn(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            relLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            container.setPadding(0,0,0,0);
            inFullscreen = true;
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);

        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getSupportActionBar().show();
            int orientation   = getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                relLayout.setVisibility(View.VISIBLE);
            }
            frameLayout.setVisibility(View.VISIBLE);
            float scale = getResources().getDisplayMetrics().density;
            // Converts 15dp to pixels, rounding to the nearest pixel. For example, density 2.0
            // gives 15*2+0.5 = 30.5, which becomes 30px, and density 1.5 gives 22.5+0.5 = 23px.
            int dpAsPixels = (int) (15*scale + 0.5f);
            container.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_white_36dp);
            inFullscreen = false;

        }
    }

    /**
     * Copies the item's subtitles into parallel arrays. An item with no subtitles yields
     * zero-length arrays, which loadVideo treats the same as null and so takes the no-subtitle
     * path.
     */
    private void loadsubs(){
        subtitles = new SubtitleItem[videoItem.getSubtitles().size()];
        subUrl = new String[videoItem.getSubtitles().size()];
        for(int i=0; i<subtitles.length; i++){

            subtitles[i] = videoItem.getSubtitle(i);
            subUrl[i] = subtitles[i].getUrl();

        }
    }

    /**
     * With subtitles, the video URI is set only after DownloadTask finishes in onPostExecute.
     * Without them, the video is set at once with an empty subtitle array and the controls are
     * shown.
     */
    private void loadVideo(){
        if(this.subtitles!=null&&this.subtitles.length!=0){
            Log.d(TAG,"With subtitle");
            Utils.appendLog(this,TAG,"With subtitle: "+VideoActivity.videoItem);
            DownloadTask task = new DownloadTask(VideoActivity.this,videoItem.getUrl(),subUrl);
            task.execute();
        }else{
            Log.d(TAG,"Without subtitle");
            Utils.appendLog(this, TAG, "Without subtitle: " + videoItem);
            emVideoView.setVideoURI(Uri.parse(videoItem.getUrl()), new Uri[0]);
            emVideoView.showControls();
        }
    }

    /**
     * Fetches the details of the current item by its GUID. A successful response replaces
     * videoItem with the first entry of the "video" array, fills the title, description and date,
     * then runs loadsubs and loadVideo. A JSON error or a Volley error is only logged.
     */
    public void requestVideoDetails(){
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                Utils.appendLog(VideoActivity.this,TAG,"Video received in "+response.toString());

                try {
                    JSONArray videos = response.getJSONArray("video");
                    VideoActivity.videoItem = new VideoItem(null, videos.getJSONObject(0), "");

                    tvDescription.setText(videoItem.getDescription());
                    tvTitle.setText(videoItem.getTitle());
                    tvDate.setText(Utils.formatDate(videoItem.getDate()));
                    loadsubs();
                    loadVideo();
                } catch (JSONException ex) {
                    Log.e(TAG, "Error parsing Json", ex);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error loading Video",  error.fillInStackTrace());
                Utils.appendLog(VideoActivity.this,TAG,"Error loading Video");
            }
        };
        // Without connectivity no request is sent, so nothing loads until the next onResume tries
        // again.
        if (Utils.hasInternetConnectivity(MyApplication.getInstance().getApplicationContext(), true)) {
            reqManager.sendObjectRequest( Request.Method.GET, Constants.VIDEO_DETAILS_URL.toString() + videoItem.getGUID(),
                    listener, errorListener );
        }
    }

    /**
     * Downloads each subtitle URL to external storage and returns one file URI per subtitle, in
     * the same order as urls. onPostExecute then gives these URIs to the player together with the
     * video URI.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Uri[]> {

        private Context context;
        private String[] urls = null;
        private PowerManager.WakeLock mWakeLock;
        private boolean error = false;
        private String vUrl = null;
        public DownloadTask(Context context, String url, String[] urls) {
            this.context = context;
            this.urls = urls;
            this.vUrl = url;
        }

        @Override
        protected Uri[] doInBackground(Void... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            Uri[] uris = new Uri[urls.length];
            try {
                if(!Utils.hasPermission(VideoActivity.this)){
                    Log.d(TAG,"No permission to write to disk");
                    Utils.requestPermission(VideoActivity.this);
                    return null;
                }
                for(int i=0; i<urls.length; i++){
                    String urlpath = urls[i];
                    Log.d(TAG,"downloading subtitle from "+urlpath);
                    Utils.appendLog(VideoActivity.this, TAG, "downloading subtitle from " + subtitles[i].toString());
                    URL url = new URL(urlpath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    Log.d(TAG,"Connected to "+urlpath);
                    Utils.appendLog(VideoActivity.this, TAG, "Connected to " + urlpath);

                    // download the file
                    input = connection.getInputStream();
                    String filename = urlpath.split("/")[urlpath.split("/").length-1];
                    File outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Haramain");
                    // Creates the single Haramain folder under external storage if it is not
                    // already a directory.
                    if(!outDir.isDirectory()){
                        outDir.mkdir();
                    }
                    File outFile = new File(outDir,filename);
                    // reuse a subtitle that was downloaded before
                    if(outFile.exists()){
                        // The connection was already opened above; it is closed without reading.
                        uris[i] = Uri.fromFile(outFile);
                        input.close();
                        connection.disconnect();
                        continue;
                    }else {
                        Log.d(TAG,"Suburl is not there downloading to "+outFile.getAbsolutePath());
                        Utils.appendLog(VideoActivity.this, TAG, "Suburl is not there downloading to " + outFile.getAbsolutePath());
                    }
                    // Written under another name and renamed once whole, so that an interrupted
                    // download is not reused.
                    File partFile = new File(outDir, filename + ".part");
                    output = new FileOutputStream(partFile);
                    Log.d(TAG,"Created file "+outFile.getAbsolutePath());
                    Utils.appendLog(VideoActivity.this, TAG, "Created file " + outFile.getAbsolutePath());
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Copies the body in chunks of up to 4096 bytes until read returns -1 at end
                    // of stream; total counts the bytes but is not used afterwards.
                    while ((count = input.read(data)) != -1) {
                        Log.d(TAG,"Writing data "+count+ " data to file");
                        total += count;
                        output.write(data, 0, count);
                    }
                    output.close();
                    // The file appears under its final name only after the copy finishes, which
                    // the exists check above depends on.
                    partFile.renameTo(outFile);
                    input.close();
                    connection.disconnect();

                    Log.d(TAG,"downloaded subtitle at"+outFile.getAbsolutePath());
                    uris[i] = Uri.fromFile(outFile);
                }

            } catch (Exception e) {
                // error is set only here, so the early return for a missing permission leaves it
                // false.
                error = true;
                return null;
            } finally {
                // Closes whichever streams and connection were open when the loop ended or failed.
                // Streams already closed in the loop are closed again, and an IOException from
                // that is ignored.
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
            Log.d(TAG,"returning "+uris.length +"subtitle");
            Utils.appendLog(VideoActivity.this, TAG, "returning " + uris.length + "subtitle");
            return uris;

        }

        @Override
        protected void onPostExecute(Uri[] result) {
            // Runs on the UI thread. The video URI is set here with whatever array doInBackground
            // returned.
            emVideoView.setVideoURI(Uri.parse(videoItem.getUrl()),result);
            if(!error){
                // Selects subtitle selected_sub when no exception occurred during the download.
                emVideoView.setSubTitle(selected_sub);
            }
            emVideoView.showControls();
            // Enabled only after the subtitle files are attached; onCreate leaves it disabled
            // while no subtitles are loaded, and a failed download leaves it disabled.
            subButton.setEnabled(!error);
        }


    }

    /**
     * Sends each touch to a GestureDetector, shows the default controls and hides them again after
     * 2 seconds if the video is playing. It also posts a clicked event on the view's bus and
     * returns true, so the video view does not handle the touch itself.
     */
    private class MyTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        private  GestureDetector gestureDetector;

        public MyTouchListener(Context con) {
            gestureDetector = new GestureDetector(con,this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            Utils.appendLog(VideoActivity.this,TAG,"touch View width is "+v.getWidth()+" while screen width is "+Utils.getWidth());
            if(emVideoView.videoView!=null){
                Utils.appendLog(VideoActivity.this,TAG,"touch video width is "+emVideoView.videoView.getWidth()+" while screen width is "+Utils.getWidth());
            }
            if(emVideoView.exoVideoTextureView!=null){
                Utils.appendLog(VideoActivity.this,TAG,"touch exovideo width is "+emVideoView.exoVideoTextureView.getWidth()+" while screen width is "+Utils.getWidth());
            }
            Log.d(TAG,"On touch");
            if(emVideoView.defaultControls!=null){
                emVideoView.defaultControls.show();
                if(emVideoView.isPlaying()){
                    emVideoView.defaultControls.hideDelayed(2000);
                }
            }
            if(emVideoView.bus!=null){
                emVideoView.bus.post(new EMVideoViewClickedEvent());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(TAG,"single tab");
            if(emVideoView.videoView!=null){
                Utils.appendLog(VideoActivity.this,TAG,"single tab width is "+emVideoView.videoView.getWidth()+" while screen width is "+Utils.getWidth());
            }
            if(emVideoView.exoVideoTextureView!=null){
                Utils.appendLog(VideoActivity.this,TAG,"touch exovideo width is "+emVideoView.exoVideoTextureView.getWidth()+" while screen width is "+Utils.getWidth());
            }
            return true;
        }

    }


    /**
     * Gives "1280x720" for a 1280 by 720 format, or an empty string if either the width or the
     * height is NO_VALUE.
     */
    private static String buildResolutionString(MediaFormat format) {
        return format.width == MediaFormat.NO_VALUE || format.height == MediaFormat.NO_VALUE
                ? ""
                : format.width + "x" + format.height;
    }

    /**
     * Joins two labels with ", " and skips an empty one. For example, ("", "b") gives "b", ("a",
     * "") gives "a" and ("a", "b") gives "a, b".
     */
    private static String joinWithSeparator(String first, String second) {
        return first.length() == 0 ? second : (second.length() == 0 ? first : first + ", " + second);
    }

    /**
     * Converts bits per second to megabits with two decimals in US locale, so 2500000 gives
     * "2.50Mbit". It returns an empty string when the bitrate is NO_VALUE.
     */
    private static String buildBitrateString(MediaFormat format) {
        return format.bitrate == MediaFormat.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    /**
     * Row 0 stands for subtitle index -1, meaning no subtitle, and row i+1 stands for subtitle i.
     * The selected row starts with the selected_icon string and a space; all other rows start with
     * four spaces. The labels are built only on the first call and then reused.
     */
    private void showSubs(View anchorView){
        if(subdata==null||subdata.length==0){
            subdata = new String[subtitles.length+1];
            if(-1 == emVideoView.getSubTitle()){
                subdata[0] = getResources().getString(R.string.selected_icon)+" Altyazı yok";
            }else{
                subdata[0] = "    Altyazı yok";
            }
            for(int i = 0; i<subtitles.length; i++){
                String str = subtitles[i].getLanguage();
                if(i==emVideoView.getSubTitle()){
                    str  = getResources().getString(R.string.selected_icon)+" "+str;
                }else{
                    str = "    "+str;
                }
                subdata[i+1] = str;
            }
        }

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Row positions are one ahead of subtitle indexes. Picking row 2 when subtitle 0
                // is active takes the marker off row 1, puts it on row 2 and selects subtitle 1.
                if (emVideoView.getSubTitle()!= position-1){
                    Toast.makeText(VideoActivity.this, "Altyazı değiştirildi " + subdata[position].trim(), Toast.LENGTH_LONG).show();
                    subdata[emVideoView.getSubTitle()+1] = subdata[emVideoView.getSubTitle()+1].replace(getResources().getString(R.string.selected_icon)+" ","    ");
                    subdata[position] = subdata[position].replace("    ",getResources().getString(R.string.selected_icon)+" ");
                    emVideoView.setSubTitle(position-1);
                }else{
                    Toast.makeText(VideoActivity.this, subdata[position].replace(getResources().getString(R.string.selected_icon)+" ","    ").trim()+" altyazı zaten seçilmiş.",Toast.LENGTH_LONG).show();
                }
                popupWindow.dismiss();
            }
        };

        showListMenu(anchorView, subdata , onItemClickListener);

    }



    /**
     * Builds one label per video track (track type 0). The label is the resolution when known,
     * otherwise the bitrate, and track 0 with neither becomes "Auto". The selected track is marked
     * the same way as in the subtitle menu.
     */
    private void showBitrates(View anchorView) {


        if(bitdata==null||bitdata.length==0){
            bitdata = new String[emVideoView.emExoPlayer.getTrackCount(0)];
            for (int i = 0; i <  emVideoView.emExoPlayer.getTrackCount(0); i++) {
                MediaFormat format = emVideoView.emExoPlayer.getTrackFormat(0,i);

                Log.d(TAG,"index of track is "+i);
                Log.d(TAG,"name of track is "+format.toString());
                Utils.appendLog(VideoActivity.this, TAG, "index of track is " + i);
                Utils.appendLog(VideoActivity.this, TAG, "name of track is " + format.toString());


                String formatname = "" ;
                // When the resolution is empty, joining it with the bitrate yields just the
                // bitrate. For example, a track with unknown size at 1200000 bps gets "1.20Mbit".
                if(buildResolutionString(format).isEmpty()) {
                    formatname = joinWithSeparator(buildResolutionString(format), buildBitrateString(format));
                } else {
                    formatname = buildResolutionString(format);
                }
                if(formatname.isEmpty()&&i==0){
                    formatname = "Auto";
                }

                if(i==emVideoView.getVideoTrack()){
                    formatname = getResources().getString(R.string.selected_icon)+" "+formatname.trim();
                }else{
                    formatname = "    "+formatname.trim();
                }
                bitdata[i] = formatname;


            }
        }

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Here the row position is the track index itself, with no offset. The marker
                // moves from the old track's row to the picked row before the track changes.
                if (emVideoView.getVideoTrack() != position){
                    Toast.makeText(VideoActivity.this, "Bitrate değiştirildi "+ bitdata[position].trim(), Toast.LENGTH_LONG).show();
                    bitdata[emVideoView.getVideoTrack()] = bitdata[emVideoView.getVideoTrack()].replace(getResources().getString(R.string.selected_icon)+" ","    ");
                    bitdata[position] = bitdata[position].replace("    ",getResources().getString(R.string.selected_icon)+" ");
                    emVideoView.setVideoTrack(position);
                    view.setBackgroundResource(R.color.bg_pressed);
                }else{
                    Toast.makeText(VideoActivity.this,bitdata[position].replace(getResources().getString(R.string.selected_icon)+" ","    ").trim()+" bitrate zaten değiştirilmiş",Toast.LENGTH_LONG).show();
                }
                popupWindow.dismiss();
            }
        };

        showListMenu(anchorView, bitdata, onItemClickListener);
    }


    /**
     * Creates a new popup on every call and stores it in popupWindow so the item listeners can
     * dismiss it. The controls are shown while the menu is open and are hidden 500 ms after it
     * closes. The width is fixed at 170dp.
     */
    private void showListMenu(View anchorView, final String[] data, AdapterView.OnItemClickListener onItemClickListener) {
        popupWindow = new ListPopupWindow(this);
        ListAdapter adapter = new ArrayAdapter<String>(this,
                R.layout.row_category2,
                data ) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = null;
                final ViewHolder viewHolder;

                // A new row is inflated only when there is no view to recycle; its TextView is
                // kept in a ViewHolder tag so reused rows skip findViewById.
                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.row_category2, null, true);
                    viewHolder = new ViewHolder();
                    viewHolder.tvcontent = (TextView) view.findViewById(R.id.txt_content_title);
                    viewHolder.tvcontent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

                    Log.d(TAG,"text view width is "+viewHolder.tvcontent.getWidth());
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) view.getTag();
                }
                // A recycled row gets this row's text and marking too.
                viewHolder.tvcontent.setText(data[position]);
                // A row counts as selected when its label starts with the marker, so highlighting
                // follows the labels that the click listeners rewrite.
                if(data[position].startsWith(getResources().getString(R.string.selected_icon)+" "))
                {
                    view.setBackgroundResource(R.color.bg_pressed);
                    viewHolder.tvcontent.setTextColor(Color.WHITE);
                }else{
                    view.setBackgroundResource(android.R.color.transparent);
                    viewHolder.tvcontent.setTextColor(VideoActivity.this.getResources().getColor(R.color.textColor));
                }
                FontManager.markAsIconContainer(view);
                return view;
            }

            // Holds the row's text view so a recycled row can be refilled without another lookup.
            class ViewHolder {
                public TextView tvcontent;
            }
        };

        popupWindow.setAnchorView(anchorView);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(onItemClickListener);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emVideoView.hideControls(500);
            }
        });
        popupWindow.setWidth(Utils.dpToPx(170));
        emVideoView.showControls();

        popupWindow.show();
    }


}
