/*
 * Checks the write-storage permission flow of both player screens. The first player asks for the
 * permission once, the error log and subtitle files appear only after it is granted, a granted
 * result restarts playback and a denied one shows a toast. STORAGE is shared with
 * VideoPlayerActivityTest, which grants it before its subtitle download test.
 */
package com.taldetra.haramain.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.taldetra.haramain.Models.VideoItem;
import com.taldetra.haramain.Screen;
import com.taldetra.haramain.Utilities.Constants;
import com.taldetra.haramain.Utilities.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {
    /**
     * Used both to grant the permission on the application shadow and as the permissions array
     * handed to onRequestPermissionsResult.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds a VideoPlayerActivity whose intent carries only a stream URL under VIDEO_URL_KEY and
     * drives it through create, start and resume.
     */
    static VideoPlayerActivity player(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(Constants.VIDEO_URL_KEY.toString(), url);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void theLogIsWrittenOnlyWithStorageAllowedWhichIsAskedForOnceAndAGrantReloadsThePlayer() throws Exception {
        Portal.start();
        File log = new File(Environment.getExternalStorageDirectory(), "Haramain/Error.log");
        String live = "http://cdn.videohost.example/live/tv/playlist.m3u8";
        VideoPlayerActivity first = player(live);
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(Utils.REQUEST_WRITE_STORAGE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertFalse(log.exists());
        // A second player in the same run must not ask again, so the request is made only once.
        assertNull(shadowOf(player(live)).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The player plays even before the permission is granted. The grant callback must stop it,
        // which is checked right after, and then start it again.
        Screen.idleUntil(() -> first.emVideoView.isPlaying());
        first.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(first.emVideoView.isPlaying());
        Screen.idleUntil(() -> first.emVideoView.isPlaying());

        // Each entry is framed by a header of equal signs around the tag and a yyyy/MM/dd_HH:mm:ss
        // time, and by a footer of equal signs only. The two regexes check the lines on both sides
        // of the entry.
        Utils.appendLog(first, "ErrorLogTest", "an entry");
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        int entry = lines.indexOf("an entry");
        assertTrue(lines.get(entry - 1).matches("=+ ErrorLogTest :: \\d{4}/\\d{2}/\\d{2}_\\d{2}:\\d{2}:\\d{2} =+"));
        assertTrue(lines.get(entry + 1).matches("=+"));
    }

    @Test
    public void theDetailsPlayerReloadsOnAGrantAndTellsARefusal() throws Exception {
        Portal.start();
        VideoActivity.videoItem = new VideoItem(null, new JSONObject("{\"GUID\":\"d-maghrib-0215\",\"title\":\"Maghrib\","
                + "\"thumbnail\":\"maghrib\",\"InsertDate\":\"20160215\","
                + "\"url\":\"http://cdn.videohost.example/vods/d-maghrib-0215/playlist.m3u8\",\"subtitles\":[{\"language\":\"English\","
                + "\"url\":\"http://cdn.videohost.example/subtitles/d-maghrib-0215-en.srt\"}]}"), "");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        // A video track means the details player has prepared; the subtitle is still not on
        // storage because no permission has been granted yet.
        Screen.idleUntil(() -> video.emVideoView.emExoPlayer.getTrackCount(0) > 0);
        File subtitle = new File(Environment.getExternalStorageDirectory(), "Haramain/d-maghrib-0215-en.srt");
        assertFalse(subtitle.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        video.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Track group 2 holds the subtitles: after the grant, the file is downloaded and exactly
        // one text track is added.
        Screen.idleUntil(() -> subtitle.exists() && video.emVideoView.emExoPlayer.getTrackCount(2) == 1);

        video.onRequestPermissionsResult(112, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to write to your storage. Hence, it cannot function properly. "
                + "Please consider granting it this permission", Screen.toast());
    }
}
