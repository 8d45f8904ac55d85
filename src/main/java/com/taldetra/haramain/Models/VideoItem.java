/*
 * Models one video, built mainly from a server JSON object. The JSON constructor normalises the
 * thumbnail address, chooses a category name, reads a viewer count under either key spelling,
 * parses an insert date and collects any subtitles. The remaining members are getters and setters,
 * plus toString, which leaves out the owning category.
 */
package com.taldetra.haramain.Models;

import com.taldetra.haramain.Utilities.Constants;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem implements Serializable {
    private String title;
    private String url;
    private String bgImage;
    private String description;
    private CategoryItem category;
    private String categoryName;
    private ArrayList<SubtitleItem> subtitleItems = new ArrayList<>();
    private int viewerCount;
    private Date date;
    private String GUID;

    public VideoItem()
    {

    }

    /**
     * Only url and description are optional and default to an empty string; title, thumbnail, GUID
     * and InsertDate are read with getString, so any missing one throws JSONException out of the
     * constructor.
     */
    public VideoItem(CategoryItem category, JSONObject videoObject, String type) throws JSONException {
        this.category = category;
        // The type argument is only a starting value: it survives only when fkcategory is present
        // with a key other than 5 or 7, because every other path below overwrites it.
        categoryName = type;
        url = videoObject.has("url")? videoObject.getString("url") : "";
        title = videoObject.getString("title");
        bgImage = videoObject.getString("thumbnail").startsWith("https://") ? videoObject.getString("thumbnail") : Constants.ThUMBNAIL_URL.toString() + videoObject.getString("thumbnail") + ".jpg";
        description = videoObject.has("description") ? videoObject.getString("description") : "";
        GUID = videoObject.getString("GUID");

        // Key 5 gives "Mekke", key 7 gives "Medine", and other keys keep the type. Without the
        // field, the description decides: a case-sensitive match on "Mekke" picks it and every
        // other description, including an empty one, picks "Medine".
        if (videoObject.has("fkcategory")) {
            int categoryKey = videoObject.getInt("fkcategory");
            if (categoryKey == 5) {
                categoryName = "Mekke";
            } else if (categoryKey == 7) {
                categoryName = "Medine";
            }
        }
        else {
            if (description.contains("Mekke"))
                categoryName = "Mekke";
            else
                categoryName = "Medine";
        }

        // The capitalised key is checked first, so it wins if both are present; with neither,
        // viewerCount keeps its default of 0.
        if (videoObject.has("ViewerCount")) {
            viewerCount = videoObject.getInt("ViewerCount");
        } else if (videoObject.has("viewercount")) {
            viewerCount = videoObject.getInt("viewercount");
        }

        String text = videoObject.getString("InsertDate");
        // A plain date such as "20170315" parses to 15 March 2017 at midnight in the default time
        // zone.
        DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        try {
            date = df.parse(text);
        } catch (ParseException e) {
            // Fall back to a "/Date(millis...)/" style value
            String millis = text.substring(6, 19);
            // millis holds the 13 characters after "/Date(": for "/Date(1500000000000)/" that is
            // 1500000000000 millis.
            Calendar calendar = Calendar.getInstance();
            // A text shorter than 19 characters makes substring throw
            // StringIndexOutOfBoundsException, and non-digit characters make parseLong throw
            // NumberFormatException; neither is caught here.
            calendar.setTimeInMillis(Long.parseLong(millis));
            // Formatting to yyyyMMdd and parsing back drops the time of day, so the fallback also
            // yields local midnight, just as the first path does.
            String date = df.format(calendar.getTime());
            try {
                this.date = df.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        e.printStackTrace();
    }

        // Subtitles are optional; each array element goes through the SubtitleItem constructor in
        // array order, so getSubtitle(0) returns the first entry.
        if(videoObject.has("subtitles"))
        {
            JSONArray subtitles = videoObject.getJSONArray("subtitles");
            for (int i = 0; i < subtitles.length(); i++) {
                subtitleItems.add(new SubtitleItem(subtitles.getJSONObject(i)));
            }
        }
    }

    /**
     * Leaves category and categoryName null, viewerCount at 0 and the subtitle list empty.
     */
    public VideoItem(String url, String title, String bgImage, String description, String GUID, Date date) {
        this.url = url;
        this.title = title;
        this.bgImage = bgImage;
        this.description = description;
        this.GUID = GUID;
        this.date = date;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * An index past the end returns null rather than throwing; a negative index still passes the
     * check, and get then throws IndexOutOfBoundsException.
     */
    public SubtitleItem getSubtitle(int i) {
        if(i < subtitleItems.size())
            return subtitleItems.get(i);
        else
            return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<SubtitleItem> getSubtitles() {
        return subtitleItems;
    }

    public void addSubtitle(SubtitleItem subtitleItem) {
        this.subtitleItems.add(subtitleItem);
    }

    public CategoryItem getCategory() {
        return category;
    }

    public void setCategory(CategoryItem category) {
        this.category = category;
    }

    /**
     * Category is left out, which keeps the output finite: CategoryItem.toString prints its
     * videos, and printing the category here would loop back through them.
     */
    @Override
    public String toString() {
        return "VideoItem{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", bgImage='" + bgImage + '\'' +
                ", description='" + description + '\'' +
                ", subtitleItems=" + subtitleItems +
                ", ViewerCount=" + viewerCount +
                '}';
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Takes a yyyyMMdd string rather than a Date; when parsing fails, the trace is printed and the
     * previous date stays in place.
     */
    public void setDate(String text) {


        DateFormat df = new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
        try {
            this.date = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public int getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }
}
