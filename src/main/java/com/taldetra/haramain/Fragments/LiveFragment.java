/*
 * Plays one video stream with a single subtitle track in an EMVideoView, using subtitle and
 * full-screen buttons taken from the view's default controls. onCreateView wires the buttons and a
 * prepared listener, and onResume sets the source and subtitles through loadVideo before starting
 * playback. onStop saves the playback position in current, and the prepared listener seeks back to
 * it once the stream is prepared again. isSelcted decides whether playback starts or stays paused
 * after preparation. play and pause let other code drive the player, and they do nothing before
 * the view exists.
 */
package com.taldetra.haramain.Fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.taldetra.haramain.Activities.MainActivity;
import com.taldetra.haramain.Models.SubtitleItem;
import com.taldetra.haramain.R;
import com.devbrackets.android.exomedia.EMVideoView;

import java.io.File;

public class LiveFragment extends Fragment {
    /**
     * Set in onCreateView; play and pause check it for null because they can be called before the
     * view is created.
     */
    EMVideoView emVideoView;
    ImageButton subButton, btnFullScreen;

    /**
     * Filled by loadVideo on every resume; showSubs reads subtitles, so loadVideo must have run
     * before the subtitle button is used.
     */
    Uri[] subUrl = null;
    SubtitleItem[] subtitles = null;
    /**
     * Index handed to setSubTitle each time loadVideo runs.
     */
    int selected_sub = 1;
    /**
     * Read by the prepared listener: false leaves the video paused after preparation, true starts
     * it.
     */
    public boolean isSelcted = false;
    /**
     * Changed only by flipFullScreen, where it picks the branch to run and so the icon to show.
     */
    public boolean isFullScreen =false;
    String url = "";
    /**
     * Position saved in onStop and restored by seekTo in onPrepared; it starts at 0, so the first
     * load plays from the beginning.
     */
    private long current = 0;


    private static final String TAG = LiveFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_video_player,container,false);

        // Kept final so the full-screen listener can use it; the cast needs a MainActivity host
        // because flipFullScreen uses its toolbar.
        final MainActivity activity  = ((MainActivity)getActivity());

        emVideoView = (EMVideoView) view.findViewById(R.id.video_viewer);
        emVideoView.setDefaultControlsEnabled(true);

        // Both buttons are looked up inside the default controls enabled on the line above.
        subButton = (ImageButton) emVideoView.defaultControls.findViewById(R.id.btn_subtitle);
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubs(view);
            }
        });

        btnFullScreen = (ImageButton) emVideoView.defaultControls.findViewById(R.id.btn_fullscreen);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipFullScreen(activity);
            }
        });

        // Fixed source address that loadVideo passes to setVideoURI.
        url = "https://d19vezwu8eufl6.cloudfront.net/algs4partI/recoded_videos%2Falgs4partI-3.mp4";

        emVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Controls hide after a 2000 delay, the saved position is restored, and isSelcted
                // then decides between pausing and starting.
                emVideoView.hideControls(2000);
                emVideoView.seekTo((int) current);
                if (!isSelcted) {
                    emVideoView.pause();
                } else {
                    emVideoView.start();

                }
                if (mp != null) {
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // The source and subtitle arrays are set again on each resume because onStop stops
        // playback.
        loadVideo();
        emVideoView.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        emVideoView.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Read before stopPlayback so the position comes from the player while it is still active.
        current = emVideoView.getCurrentPosition();
        emVideoView.stopPlayback();
        super.onStop();
    }


    private void showSubs(View v) {
        // Each menu item uses its slot index as both id and order, so a click hands that index to
        // setSubTitle; with only slot 0 filled, the menu shows one item, "Arabic", with id 0.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        for (int i = 0; i < subtitles.length; i++) {
            // skip slots that hold no subtitle
            if (subtitles[i] == null) {
                continue;
            }
            // add menu items to the popup
            popup.getMenu().add(Menu.NONE, i, i, subtitles[i].getLanguage());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // A toast is shown whether or not the choice differs from the current subtitle;
                // returning true marks the click as handled.
                if (emVideoView.getSubTitle() != id) {
                    emVideoView.setSubTitle(id);
                    Toast.makeText(getActivity(), "Subtitle language changed to " + menuItem.getTitle(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), menuItem.getTitle() + " is already the selected subtitle language",
                            Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                // Controls are hidden shortly after dismissal only while playing, so a paused
                // video keeps its controls on screen.
                if (emVideoView.isPlaying()) {
                    emVideoView.hideControls(500);
                }
            }
        });

        emVideoView.showControls();
        popup.show(); //showing popup menu
    }

    private void loadVideo() {
        // Four slots, of which only slot 0 gets a URI and its subtitle. showSubs skips the null
        // slots.
        subUrl = new Uri[4];
        subtitles = new SubtitleItem[4];

        subUrl[0] = Uri.parse("file:///android_asset/arabic.srt");
        subtitles[0] = new SubtitleItem("Arabic", subUrl[0].toString());

        // The result is only logged; loading continues either way.
        File f = new File(subUrl[0].getPath());
        if (f.exists()) {
            Log.d(TAG, "Arabic subtitle with path " + subUrl[0].getPath() + " exists");
        } else {
            Log.d(TAG, "Arabic subtitle with path " + subUrl[0].getPath() + " does not exist");
        }

        // The whole four-slot array, null slots included, is passed with the video URI.
        emVideoView.setVideoURI(Uri.parse(url), subUrl);

        Log.d(TAG, "number of tracks is " + emVideoView.emExoPlayer.getTrackCount(2));
        // selected_sub is applied after the source is set.
        emVideoView.setSubTitle(selected_sub);

        emVideoView.showControls();
    }

    /**
     * Entering full screen adds FLAG_FULLSCREEN, clears FLAG_FORCE_NOT_FULLSCREEN, hides the
     * toolbar and swaps to the exit icon; the other branch reverses each step, and the flag flips
     * last.
     */
    public void flipFullScreen(MainActivity activity) {
        if (!isFullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.toolbar.setVisibility(View.GONE);
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
            isFullScreen = true;
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.toolbar.setVisibility(View.VISIBLE);
            btnFullScreen.setImageResource(R.drawable.ic_fullscreen_white_36dp);
            isFullScreen = false;
        }
    }

    public void play() {
        if (emVideoView != null) {
            emVideoView.start();
        }
    }

    /**
     * Pauses only while playing, so a call on a stopped or paused player has no effect.
     */
    public void pause() {
        if (emVideoView != null) {
            if (emVideoView.isPlaying()) {
                emVideoView.pause();
            }
        }
    }
}
