package com.taldetra.haramain.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.taldetra.haramain.Fragments.CategoryTest;
import com.taldetra.haramain.Holders.VideoItemHolder;
import com.taldetra.haramain.Screen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VideoPlayerActivityTest {
    static final String MARK = "\uf00c ";

    /** Opens the category at that drawer row and taps the card at that position of its grid. */
    static ActivityController<?> openCard(int drawerRow, int card) throws Exception {
        RecyclerView grid = CategoryTest.openCategory(Screen.launchHome(), drawerRow);
        Screen.idleUntil(() -> grid.getAdapter().getItemCount() > card && grid.findViewHolderForAdapterPosition(card) != null);
        Screen.tap(((VideoItemHolder) grid.findViewHolderForAdapterPosition(card)).videoImage);
        return Screen.followStartedActivity();
    }

    static VideoPlayerActivity play(int drawerRow, int card) throws Exception {
        VideoPlayerActivity player = (VideoPlayerActivity) openCard(drawerRow, card).get();
        Screen.idleUntil(() -> player.emVideoView.isPlaying());
        return player;
    }

    static String[] menu(ListPopupWindow popup) {
        ListAdapter adapter = popup.getListView().getAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.getItem(i).toString();
        }
        return rows;
    }

    static void pick(ListPopupWindow popup, int row) throws InterruptedException {
        ListView list = popup.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Screen.idleFor(50);
    }

    @Test
    public void aCardWithAStreamPlaysItWithDownloadedSubtitlesThatTheMenuSwitches() throws Exception {
        File kept = new File(Environment.getExternalStorageDirectory(), "Haramain/m-fajr-0212-tr.srt");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        VideoPlayerActivity player = play(5, 0);
        File english = new File(Environment.getExternalStorageDirectory(), "Haramain/m-fajr-0212-en.srt");
        assertTrue(new String(Files.readAllBytes(english.toPath()), StandardCharsets.UTF_8).contains("Fajr prayer at the Kaaba"));
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, player.emVideoView.emExoPlayer.getTrackCount(2));
        assertEquals(0, player.emVideoView.getSubTitle());

        player.subButton.performClick();
        assertArrayEquals(new String[]{"    No subtitle", MARK + "English", "    Türkçe"}, menu(player.popupWindow));
        pick(player.popupWindow, 2);
        assertEquals("Subtitle language changed to Türkçe", Screen.toast());
        assertEquals(1, player.emVideoView.getSubTitle());

        player.subButton.performClick();
        assertArrayEquals(new String[]{"    No subtitle", "    English", MARK + "Türkçe"}, menu(player.popupWindow));
        pick(player.popupWindow, 2);
        assertEquals("Türkçe is already the selected subtitle language", Screen.toast());
        assertEquals(1, player.emVideoView.getSubTitle());
    }

    @Test
    public void theQualityMenuListsTheStreamsQualitiesAndSwitchesThem() throws Exception {
        VideoPlayerActivity player = play(5, 0);
        assertTrue(player.bitRatebtn.isEnabled());
        player.bitRatebtn.performClick();
        assertArrayEquals(new String[]{MARK + "1280x720", "    854x480", "    640x360"}, menu(player.popupWindow));
        pick(player.popupWindow, 1);
        assertEquals("Bitrate changed to 854x480", Screen.toast());
        assertEquals(1, player.emVideoView.getVideoTrack());
        player.bitRatebtn.performClick();
        assertArrayEquals(new String[]{"    1280x720", MARK + "854x480", "    640x360"}, menu(player.popupWindow));
        pick(player.popupWindow, 1);
        assertEquals("854x480 is already the selected bitrate", Screen.toast());
    }

    @Test
    public void qualitiesWithoutAResolutionShowTheirBitrateAndAnUnlabelledFirstOneAuto() throws Exception {
        VideoPlayerActivity player = play(5, 1);
        player.bitRatebtn.performClick();
        assertArrayEquals(new String[]{MARK + "Auto", "    1.50Mbit", "    0.60Mbit"}, menu(player.popupWindow));
        assertFalse(player.subButton.isEnabled());
        player.subButton.performClick();
        assertEquals("No subtitle available", Screen.toast());
    }

    @Test
    public void thePositionIsKeptOverStopAndResumeAndBackFinishes() throws Exception {
        ActivityController<?> controller = openCard(5, 0);
        VideoPlayerActivity player = (VideoPlayerActivity) controller.get();
        Screen.idleUntil(() -> player.emVideoView.getCurrentPosition() >= 1000);
        controller.pause().stop();
        long stoppedAt = player.emVideoView.getCurrentPosition();
        controller.restart().resume();
        Screen.idleUntil(() -> player.emVideoView.isPlaying());
        assertTrue(player.emVideoView.getCurrentPosition() >= stoppedAt);

        player.backButton.performClick();
        assertTrue(player.isFinishing());
    }
}
