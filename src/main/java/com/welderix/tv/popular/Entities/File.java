package com.welderix.tv.popular.Entities;

/**
 * A saved M3U list. selected marks the default list, the one a start with no list opens.
 */
public class File {
    private String title;
    private String link;
    private boolean selected;

    public File(String title, String link, boolean selected) {
        this.title = title;
        this.link = link;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public boolean isSelected() {
        return selected;
    }
}
