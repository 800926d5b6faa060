/*
 * One type serves both the list row and the detail page. The start and end times are kept as
 * strings as received, and the ended flag is stored on its own rather than derived from them.
 */
package com.valmevex.app.model;

/**
 * An event: its list row and its detail page (content), and the link that takes part in it.
 */
public class EventInfo {

    private int id;
    private String title;
    private String imageUrl;
    private String startTime;
    private String endTime;
    /**
     * Not computed from endTime; whoever fills the object sets it, and it stays false until then.
     */
    private boolean ended;
    /**
     * A plain string separate from the detail content; nothing here checks that it is a usable
     * address.
     */
    private String takeUrl;
    /**
     * Null until set, so code that reads only the row fields can leave it unset.
     */
    private String content;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public String getTakeUrl() {
        return takeUrl;
    }

    public void setTakeUrl(String takeUrl) {
        this.takeUrl = takeUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
