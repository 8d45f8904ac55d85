/*
 * Models a video category: a display name, the URL its videos are fetched from, and a list of
 * VideoItem entries that starts empty and grows only through addVideo.
 */
package com.taldetra.haramain.Models;

import com.taldetra.haramain.Utilities.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem {
    private String name;
    private String url;
    /**
     * Initialised for every constructor, so getVideos never returns null; it hands out the live
     * list, so callers that change it change this category.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public CategoryItem()
    {

    }

    public CategoryItem(String name, String url)
    {
        this.name = name;
        this.url = url;
    }

    /**
     * Reads the title and the key, then builds the fetch URL by appending the key to the videos
     * base URL; for a key of 3 the URL is that base with 3 on the end. Both fields are required,
     * so a missing one throws JSONException.
     */
    public CategoryItem(JSONObject categoryObject) throws JSONException {

        this.name = categoryObject.getString("categorytitle");
        this.url = Constants.VIDEOS_URL + categoryObject.getString("pkcategory");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<VideoItem> getVideos()
    {
        return videos;
    }

    public void addVideo(VideoItem video)
    {
        this.videos.add(video);
    }

    @Override
    public String toString() {
        return "CategoryItem{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", videos=" + videos +
                '}';
    }
}
