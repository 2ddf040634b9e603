package com.welderix.tv.popular.Entities;

/**
 * A label with its URL, such as a playlist in TvProvider's tables.
 */
public class DoubleString {
    private String title;
    private String url;

    public DoubleString(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
