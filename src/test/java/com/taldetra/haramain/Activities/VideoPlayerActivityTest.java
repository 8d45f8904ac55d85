/*
 * Checks VideoPlayerActivity opened from a category grid, and holds helpers that the other player
 * tests reuse. A card is reached through the drawer and the grid. The quality and subtitle menus
 * are read and clicked through their ListPopupWindow. Subtitle files land under Haramain on
 * external storage, named after the last segment of their URL. A small loopback socket server
 * serves a subtitle whose first download is cut short.
 */
package com.taldetra.haramain.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.EMVideoView;
import com.taldetra.haramain.Fragments.CategoryTest;
import com.taldetra.haramain.Holders.VideoItemHolder;
import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.R;
import com.taldetra.haramain.Screen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONObject;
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
public class VideoPlayerActivityTest {
    /**
     * Prefix of the selected row in both menus; unselected rows start with four spaces instead.
     */
    static final String MARK = "\uf00c ";

    /** Opens the category at that drawer row and taps the card at that position of its grid. */
    static ActivityController<?> openCard(int drawerRow, int card) throws Exception {
        RecyclerView grid = CategoryTest.openCategory(Screen.launchHome(), drawerRow);
        // Waits until the grid holds more than card items and the holder at card is bound, because
        // tapping needs its image view.
        Screen.idleUntil(() -> grid.getAdapter().getItemCount() > card && grid.findViewHolderForAdapterPosition(card) != null);
        Screen.tap(((VideoItemHolder) grid.findViewHolderForAdapterPosition(card)).videoImage);
        return Screen.followStartedActivity();
    }

    static VideoPlayerActivity play(int drawerRow, int card) throws Exception {
        VideoPlayerActivity player = (VideoPlayerActivity) openCard(drawerRow, card).get();
        Screen.idleUntil(() -> player.emVideoView.isPlaying());
        return player;
    }

    /**
     * Collects each item's toString; the tests compare these with the labels the rows show, prefix
     * included.
     */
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
        // The row's view is built fresh and passed with the row as both position and id. The 50 ms
        // idle lets the resulting toast and track switch be posted before the assertions run.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Screen.idleFor(50);
    }

    /** The label that the menu's row shows when the list hands it the view of another row. */
    static TextView recycledRow(ListPopupWindow popup, int from, int row) {
        ListView list = popup.getListView();
        // The view of row from is passed as the convertView for row, as a ListView does when it
        // recycles a row while scrolling.
        return list.getAdapter().getView(row, list.getAdapter().getView(from, null, list), list).findViewById(R.id.txt_content_title);
    }

    @Test
    public void aCardWithAStreamPlaysItWithDownloadedSubtitlesThatTheMenuSwitches() throws Exception {
        // A Turkish subtitle file already on storage must be used as it is: it still reads "kept"
        // after the player loads, while the missing English one is downloaded.
        File kept = new File(Environment.getExternalStorageDirectory(), "Haramain/m-fajr-0212-tr.srt");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));

        VideoPlayerActivity player = play(5, 0);
        File english = new File(Environment.getExternalStorageDirectory(), "Haramain/m-fajr-0212-en.srt");
        assertTrue(new String(Files.readAllBytes(english.toPath()), StandardCharsets.UTF_8).contains("Fajr prayer at the Kaaba"));
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        // Two subtitle tracks, English and Turkish, with index 0 (English) selected first.
        assertEquals(2, player.emVideoView.emExoPlayer.getTrackCount(2));
        assertEquals(0, player.emVideoView.getSubTitle());

        player.subButton.performClick();
        assertArrayEquals(new String[]{"    No subtitle", MARK + "English", "    Türkçe"}, menu(player.popupWindow));
        // Menu row 2 is Türkçe; because row 0 is "No subtitle", it maps to subtitle index 2 - 1 =
        // 1.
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
        // Qualities are labelled by resolution, and the first one starts selected.
        assertArrayEquals(new String[]{MARK + "1280x720", "    854x480", "    640x360"}, menu(player.popupWindow));
        TextView recycled = recycledRow(player.popupWindow, 0, 1);
        assertEquals("    854x480", recycled.getText().toString());
        assertNotEquals(Color.WHITE, recycled.getCurrentTextColor());
        pick(player.popupWindow, 1);
        assertEquals("Bitrate changed to 854x480", Screen.toast());
        // In this menu the row equals the video track index: row 1 selects track 1.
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
        // A quality without a resolution shows its bitrate in Mbit with two decimals, such as
        // 1.50Mbit; the unlabelled first one reads Auto.
        assertArrayEquals(new String[]{MARK + "Auto", "    1.50Mbit", "    0.60Mbit"}, menu(player.popupWindow));
        assertFalse(player.subButton.isEnabled());
        player.subButton.performClick();
        // Card 1 has no subtitles: the button is disabled, and a click only shows a toast.
        assertEquals("No subtitle available", Screen.toast());
    }

    /**
     * Hands that screen a video whose subtitle download is cut short the first time: no file may
     * be left of it, and the next load, after a stop, fetches it whole.
     */
    static void aCutSubtitleDownloadLeavesNoFile(Class<? extends Activity> screen, Consumer<VideoItem> handOver) throws Exception {
        String whole = "1\n00:00:01,000 --> 00:00:02,000\nWhole\n";
        // Port 0 takes any free port, the backlog of 2 covers the two downloads, and binding to
        // loopback keeps the server on this machine.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Answer 0 is the cut download and answer 1 the whole one. Each connection is
                // closed when its try block ends, which is what ends the chunked answer's body.
                for (int answer = 0; answer < 2; answer++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                        // Skips the request line and headers up to the blank line that ends them;
                        // the body is not read.
                        while (!request.readLine().isEmpty()) {
                            // the request's head
                        }
                        // The first answer announces a 4-byte chunk, sends it ("1\n00") and closes
                        // without the final zero-size chunk, so the download ends short. The
                        // second sends whole with Content-Length 38, its ASCII length of 2 + 30 +
                        // 6 characters, and then closes.
                        socket.getOutputStream().write((answer == 0
                                ? "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\n1\n00\r\n"
                                : "HTTP/1.1 200 OK\r\nContent-Length: " + whole.length() + "\r\nConnection: close\r\n\r\n" + whole)
                                .getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        // An IO failure ends the thread, for example accept on a server that the
                        // try-with-resources below has closed.
                        return;
                    }
                }
            }).start();
            Portal.start();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ErrorLogTest.STORAGE);
            // Only the subtitle URL points at the local server; the stream itself still comes from
            // the portal.
            handOver.accept(new VideoItem(null, new JSONObject("{\"GUID\":\"g\",\"title\":\"t\",\"thumbnail\":\"t\","
                    + "\"InsertDate\":\"20160212\",\"url\":\"http://cdn.videohost.example/vods/m-fajr-0212/playlist.m3u8\","
                    + "\"subtitles\":[{\"language\":\"English\",\"url\":\"http://127.0.0.1:" + server.getLocalPort() + "/subs/t-en.srt\"}]}"), ""));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            EMVideoView video = controller.get().findViewById(R.id.video_viewer);
            Screen.idleUntil(() -> video.emExoPlayer.getTrackCount(0) > 0);
            File subtitle = new File(Environment.getExternalStorageDirectory(), "Haramain/t-en.srt");
            assertFalse(subtitle.exists());

            // A stop and restart makes the screen load again, and that load must fetch the
            // subtitle whole and add it as the single text track.
            controller.pause().stop().restart().resume();
            Screen.idleUntil(() -> video.emExoPlayer.getTrackCount(2) == 1);
            assertEquals(whole, new String(Files.readAllBytes(subtitle.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aCutSubtitleDownloadLeavesNoFileAndTheNextLoadFetchesItWhole() throws Exception {
        aCutSubtitleDownloadLeavesNoFile(VideoPlayerActivity.class, video -> VideoPlayerActivity.videoItem = video);
    }

    @Test
    public void thePositionIsKeptOverStopAndResumeAndBackFinishes() throws Exception {
        ActivityController<?> controller = openCard(5, 0);
        VideoPlayerActivity player = (VideoPlayerActivity) controller.get();
        // Waits for at least one second of playback, so a restart from zero would show in the
        // comparison below.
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
