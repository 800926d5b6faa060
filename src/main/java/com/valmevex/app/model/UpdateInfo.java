/*
 * Public fields with no logic; size is a long, so files over 2 GB fit.
 */
package com.valmevex.app.model;

/**
 * The new version of this app to download: its title, size in bytes, file name and address.
 */
public class UpdateInfo {
    public String name;
    public long size;
    public String fileName;
    public String downloadUrl;
}
