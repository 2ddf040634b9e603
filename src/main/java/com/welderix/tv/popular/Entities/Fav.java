package com.welderix.tv.popular.Entities;

/**
 * A favourite channel, kept under its key: the channel's URL, image and name joined.
 */
public class Fav {
    private String url;

    public Fav(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
