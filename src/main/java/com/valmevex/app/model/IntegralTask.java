/*
 * Keeps only a string id for each task row.
 */
package com.valmevex.app.model;

/**
 * A row of the earn-points task list.
 */
public class IntegralTask {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
