/*
 * Unit tests of how VideoItem reads a portal JSON record: its date in two forms, category, viewer
 * count, thumbnail URL and subtitles.
 */
package com.taldetra.haramain.Models;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class VideoItemTest {
    /**
     * The extra text must start with a comma; a repeated key, such as InsertDate in the date test,
     * is expected to replace the base value.
     */
    static VideoItem video(String extra) throws JSONException {
        return new VideoItem(null, new JSONObject("{\"GUID\":\"g\",\"title\":\"t\",\"thumbnail\":\"fajr\","
                + "\"InsertDate\":\"20160212\"" + extra + "}"), "Other");
    }

    @Test
    public void bothDateFormsGiveTheLocalDay() throws JSONException {
        // 21:30 local time, to show that the time of day is dropped and only the local date is
        // kept.
        long millis = new GregorianCalendar(2016, Calendar.FEBRUARY, 15, 21, 30).getTimeInMillis();
        assertEquals(new GregorianCalendar(2016, Calendar.FEBRUARY, 12).getTime(), video("").getDate());
        assertEquals(new GregorianCalendar(2016, Calendar.FEBRUARY, 15).getTime(),
                video(",\"InsertDate\":\"/Date(" + millis + ")/\"").getDate());
    }

    @Test
    public void theCategoryComesFromFkcategoryElseFromTheDescription() throws JSONException {
        assertEquals("Mekke", video(",\"fkcategory\":5").getCategoryName());
        assertEquals("Medine", video(",\"fkcategory\":7").getCategoryName());
        // An fkcategory other than 5 or 7 falls back to the constructor's third argument, Other.
        assertEquals("Other", video(",\"fkcategory\":9").getCategoryName());
        assertEquals("Mekke", video(",\"description\":\"Fajr in Mekke\"").getCategoryName());
        // Without fkcategory, a description naming Mekke gives Mekke, and any other description is
        // expected to give Medine, not Other.
        assertEquals("Medine", video(",\"description\":\"Fajr\"").getCategoryName());
    }

    @Test
    public void theViewerCountTakesEitherKeyTheCapitalisedFirst() throws JSONException {
        // With both keys, ViewerCount's 12 wins over viewercount's 3; with neither the count is 0.
        assertEquals(12, video(",\"ViewerCount\":12,\"viewercount\":3").getViewerCount());
        assertEquals(3, video(",\"viewercount\":3").getViewerCount());
        assertEquals(0, video("").getViewerCount());
    }

    @Test
    public void aThumbnailNameGoesToTheCdnAndAnHttpsUrlStays() throws JSONException {
        assertEquals("https://s3-eu-west-1.amazonaws.com/example-bucket/thumbnails/fajr.jpg", video("").getBgImage());
        assertEquals("https://img.example/a.png", video(",\"thumbnail\":\"https://img.example/a.png\"").getBgImage());
        assertEquals("", video("").getUrl());
    }

    @Test
    public void subtitlesKeepTheirOrder() throws JSONException {
        VideoItem video = video(",\"subtitles\":[{\"language\":\"English\",\"url\":\"http://s/en.srt\"},"
                + "{\"language\":\"Türkçe\",\"url\":\"http://s/tr.srt\"}]");
        assertEquals("English", video.getSubtitle(0).getLanguage());
        assertEquals("http://s/tr.srt", video.getSubtitle(1).getUrl());
        // An index past the last subtitle gives null instead of throwing.
        assertEquals(null, video.getSubtitle(2));
    }
}
