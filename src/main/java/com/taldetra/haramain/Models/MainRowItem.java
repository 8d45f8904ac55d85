package com.taldetra.haramain.Models;

import java.util.ArrayList;

/**
 * One row of the home page: its title and its videos.
 */
public class MainRowItem {
    private String title;
    private ArrayList<VideoItem> videos;

    public MainRowItem(String title, ArrayList<VideoItem> videos) {
        this.title = title;
        this.videos = videos;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }
}
