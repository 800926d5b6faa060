/*
 * Holds one locally kept favorite as plain fields; the type says whether the id refers to an
 * article or an app, so the id alone does not say which kind of item it points to.
 */
package com.valmevex.app.model;

/**
 * A favorite kept on the device: an article (type 1) or an app (type 3), with the id, title and
 * picture to list it by and the time it was collected.
 */
public class CollectInfo {

    private int id;
    private int type;
    private String title;
    private String imageUrl;
    /**
     * Starts at 0 and nothing here stamps it, so the caller must set it when collecting.
     */
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
