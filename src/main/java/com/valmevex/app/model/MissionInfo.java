/*
 * Holds one mission of the current user as plain fields: its title, the points it gives and a
 * status number.
 */
package com.valmevex.app.model;

/**
 * A mission of the current user; status 1 when done (mission 1, the sign-in, is done for the day).
 */
public class MissionInfo {

    private int id;
    private String title;
    private int points;
    /**
     * Defaults to 0, so a mission reads as not done until status 1 is set.
     */
    private int status;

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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
