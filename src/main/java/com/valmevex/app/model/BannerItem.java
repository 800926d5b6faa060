/*
 * Holds one banner slide as ArticleParser's recommend reading builds it from a banner object.
 */
package com.valmevex.app.model;

/**
 * A banner slide: its picture and the valmevex:// link it opens.
 */
public class BannerItem {

    private int id;
    private String title;
    private String imageUrl;
    /**
     * Kept as the raw string from the response; nothing here parses or checks it.
     */
    private String uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
