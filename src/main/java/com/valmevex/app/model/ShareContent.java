/*
 * Holds four plain strings with no checks; any left unset stays null.
 */
package com.valmevex.app.model;

/**
 * What a share sends: title, text, picture and link.
 */
public class ShareContent {

    private String title;
    private String text;
    /**
     * A picture address, not image data; nothing here loads it.
     */
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
