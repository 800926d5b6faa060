package com.valmevex.app.model;

/**
 * A newer version of this app that the server offers, with what it brings.
 */
public class VersionInfo {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
