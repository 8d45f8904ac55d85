/*
 * Checks the live TV row (drawer row 1) and the radio row (row 2), which start VideoPlayerActivity
 * with MainActivity's static stream URLs.
 */
package com.taldetra.haramain.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.view.GravityCompat;

import com.taldetra.haramain.Screen;
import com.taldetra.haramain.Utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveAndRadioTest {
    /**
     * Taps the row, follows the activity it started, checks the URL it was handed and waits until
     * playback runs.
     */
    static VideoPlayerActivity openPlayer(MainActivity main, int drawerRow, String url) throws Exception {
        Screen.tapDrawerRow(main, drawerRow);
        VideoPlayerActivity player = (VideoPlayerActivity) Screen.followStartedActivity().get();
        assertEquals(url, player.getIntent().getStringExtra(Constants.VIDEO_URL_KEY.toString()));
        Screen.idleUntil(() -> player.emVideoView.isPlaying());
        return player;
    }

    @Test
    public void liveAndRadioRowsPlayTheLiveStreamsWithoutQualityChoice() throws Exception {
        MainActivity main = Screen.launchHome();
        VideoPlayerActivity live = openPlayer(main, 1, MainActivity.liveURl);
        // Track group 0 counts video tracks and group 1 audio tracks: live TV has a single video
        // track and radio has none, so neither offers a quality choice.
        assertEquals(1, live.emVideoView.emExoPlayer.getTrackCount(0));
        assertFalse(live.bitRatebtn.isEnabled());
        assertFalse(live.subButton.isEnabled());

        VideoPlayerActivity radio = openPlayer(main, 2, MainActivity.audioURl);
        assertEquals(0, radio.emVideoView.emExoPlayer.getTrackCount(0));
        assertEquals(1, radio.emVideoView.emExoPlayer.getTrackCount(1));
        assertFalse(radio.bitRatebtn.isEnabled());
    }

    @Test
    public void withoutLiveUrlsLiveOnlyClosesTheDrawerAndRadioSaysSo() throws Exception {
        MainActivity main = Screen.launchHome();
        // With empty static URLs, the live row only closes the drawer and the radio row only shows
        // a toast. Neither starts an activity, which followStartedActivity reports as null.
        MainActivity.liveURl = "";
        MainActivity.audioURl = "";
        Screen.tapDrawerRow(main, 1);
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        Screen.tapDrawerRow(main, 2);
        assertEquals("Sorry Live radio is not available now", Screen.toast());
        assertNull(Screen.followStartedActivity());
    }
}
