/*
 * Enum of fixed strings: key names and server endpoint URLs. Each constant stores its string, and
 * toString returns it, so a constant can be concatenated straight into a URL or used as a key.
 */
package com.taldetra.haramain.Utilities;

public enum Constants {

    VIDEO_URL_KEY ("video_url"),
    VIDEO_KEY ("video"),
    VIDEO_BG_URL_KEY("video_bg_url"),
    VIDEO_SUB_URL_KEY("video_sub_url"),
    VIDEO_Index_KEY("video_index"),
    // Main Configuration URL
    MAIN_URL ( "http://app.videoportal.example/json/main"),

    CATEGORY_INDEX_KEY("category_index"),


    // Thumbnails url
    ThUMBNAIL_URL ( "https://s3-eu-west-1.amazonaws.com/example-bucket/thumbnails/"),

    CATEGORY_URL_KEY ("category_url"),

    // Videos of category
    VIDEOS_URL ( "http://app.videoportal.example/json/videos?c="),

    //Video Details
    VIDEO_DETAILS_URL ( "http://app.videoportal.example/json/video-single?v="),

    // Live URL
    LIVE_URL ( "http://app.videoportal.example/json/live"),

    // Base URL
    URL ( "http://app.videoportal.example/"),

    // Categories URL
    CATEGORIES_URL ( "http://app.videoportal.example/json/categories");


    /**
     * The constructor is called once per constant with the literal in parentheses; the value
     * cannot change after that.
     */
    private final String text;
    Constants(final String text) {
        this.text = text;
    }

    /**
     * Returning the stored text makes concatenation use the value instead of the constant's name;
     * VIDEOS_URL + "3" gives the videos URL with 3 appended.
     */
    @Override
    public String toString() {
        return text;
    }
}
