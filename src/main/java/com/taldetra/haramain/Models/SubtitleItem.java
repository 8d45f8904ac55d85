package com.taldetra.haramain.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One subtitle of a video: its language name and the URL of its file.
 */
public class SubtitleItem implements Serializable {
    private String language;
    private String url;

    public SubtitleItem(JSONObject subtitleObject) throws JSONException {
        this.language = subtitleObject.getString("language");
        this.url = subtitleObject.getString("url");
    }

    public SubtitleItem(String language, String url) {
        this.language = language;
        this.url = url;
    }

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }
}
