/*
 * Checks VideoActivity, the details screen that a home card opens when its video comes without a
 * stream URL. It shows title, description and date above the player, offers a subtitle menu in
 * Turkish, and plays the intent's URL when no static videoItem is set. It hides the details in
 * fullscreen and in landscape. All tests run on a portrait phone-sized screen set by @Config.
 */
package com.taldetra.haramain.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldetra.haramain.Holders.ListHolder;
import com.taldetra.haramain.Holders.VideoItemHolder;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Screen;
import com.taldetra.haramain.Utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoActivityTest {
    /**
     * Prefix of the selected menu row, shared with VideoPlayerActivityTest.
     */
    static final String MARK = VideoPlayerActivityTest.MARK;

    /** Taps the first card of the home page's first row, a video the portal gives without url. */
    static ActivityController<?> openFirstHomeCard() throws Exception {
        // Goes through the first row's ListHolder to its nested card list; both holders must
        // already be bound, or the field reads hit null.
        MainActivity main = Screen.launchHome();
        RecyclerView rows = main.findViewById(R.id.recycler_view);
        RecyclerView cards = ((ListHolder) rows.findViewHolderForAdapterPosition(0)).mRecyclerView;
        Screen.tap(((VideoItemHolder) cards.findViewHolderForAdapterPosition(0)).videoImage);
        ActivityController<?> controller = Screen.followStartedActivity();
        VideoActivity video = (VideoActivity) controller.get();
        // The details are asked for twice, in onCreate and in onResume: both loads end prepared.
        Screen.idleUntil(() -> video.emVideoView.emExoPlayer.getTrackCount(0) > 0 && video.subButton.isEnabled());
        // The short idle lets the second load begin, so the wait below ends only once that load
        // too has prepared a video track.
        Screen.idleFor(300);
        Screen.idleUntil(() -> video.emVideoView.emExoPlayer.getTrackCount(0) > 0);
        return controller;
    }

    static String text(VideoActivity video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    @Test
    public void aCardWithoutStreamShowsTheVideosDetailsAndPlaysItWithTurkishMenus() throws Exception {
        VideoActivity video = (VideoActivity) openFirstHomeCard().get();
        assertEquals("Maghrib prayer", text(video, R.id.tv_title));
        assertEquals("Maghrib prayer at the Prophet's Mosque", text(video, R.id.tv_description));
        assertEquals("15.02.2016", text(video, R.id.tv_date));
        assertEquals(1, video.emVideoView.emExoPlayer.getTrackCount(0));
        assertFalse(video.bitRatebtn.isEnabled());
        // Subtitle 0, English, is selected from the start. Menu row 0 is "no subtitle", so a row
        // maps to subtitle index row minus 1, and picking row 0 gives -1.
        assertEquals(0, video.emVideoView.getSubTitle());

        video.subButton.performClick();
        assertArrayEquals(new String[]{"    Altyazı yok", MARK + "English"}, VideoPlayerActivityTest.menu(video.popupWindow));
        // The view of row 1, the marked row, is reused to draw row 0: the adapter must reset the
        // label and must not leave it white.
        TextView recycled = VideoPlayerActivityTest.recycledRow(video.popupWindow, 1, 0);
        assertEquals("    Altyazı yok", recycled.getText().toString());
        assertNotEquals(Color.WHITE, recycled.getCurrentTextColor());
        VideoPlayerActivityTest.pick(video.popupWindow, 0);
        assertEquals("Altyazı değiştirildi Altyazı yok", Screen.toast());
        assertEquals(-1, video.emVideoView.getSubTitle());
        video.subButton.performClick();
        VideoPlayerActivityTest.pick(video.popupWindow, 0);
        // Picking the already selected row only shows a toast saying so.
        assertEquals("Altyazı yok altyazı zaten seçilmiş.", Screen.toast());
    }

    @Test
    public void withoutAVideoTheUrlFromTheIntentIsPlayed() throws Exception {
        Portal.start();
        // With no static videoItem, the screen falls back to the URL extra of its intent.
        VideoActivity.videoItem = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(Constants.VIDEO_URL_KEY.toString(), "http://cdn.videohost.example/live/tv/playlist.m3u8");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        Screen.idleUntil(() -> video.emVideoView.emExoPlayer.getTrackCount(0) == 1);
    }

    @Test
    public void aCutSubtitleDownloadLeavesNoFileAndTheNextLoadFetchesItWhole() throws Exception {
        // Runs the cut-download scenario shared with VideoPlayerActivityTest, handing the video
        // over through VideoActivity's static field.
        VideoPlayerActivityTest.aCutSubtitleDownloadLeavesNoFile(VideoActivity.class, item -> VideoActivity.videoItem = item);
    }

    @Test
    public void fullscreenHidesTheDetailsAndBackLeavesItFirst() throws Exception {
        VideoActivity video = (VideoActivity) openFirstHomeCard().get();
        View details = video.findViewById(R.id.rl_data);
        View frame = video.findViewById(R.id.frmcnt);
        View container = video.findViewById(R.id.container);
        // The container has top padding outside fullscreen. Fullscreen drops it to 0, and the
        // first back press must restore exactly this value.
        int padding = container.getPaddingTop();
        assertTrue(padding > 0);

        video.emVideoView.defaultControls.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, container.getPaddingTop());

        // The first back press only leaves fullscreen; only the second one finishes the activity.
        video.onBackPressed();
        assertFalse(video.isFinishing());
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(padding, container.getPaddingTop());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void landscapeHidesTheDetails() throws Exception {
        ActivityController<?> controller = openFirstHomeCard();
        View details = controller.get().findViewById(R.id.rl_data);
        // setQualifiers changes the resources and configurationChange delivers the new
        // configuration to the running screen, so the same details view is checked after each
        // turn.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(View.GONE, details.getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(View.VISIBLE, details.getVisibility());
    }
}
