/*
 * Adds only a description to the download fields it inherits from ApkDownloadInfo; AppUpdateParser
 * fills it from updateContent.
 */
package com.valmevex.app.model;

/**
 * A newer version of this app that the server offers, with what it brings and its APK to download.
 */
public class VersionInfo extends ApkDownloadInfo {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
