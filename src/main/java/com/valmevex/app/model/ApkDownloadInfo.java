/*
 * Plain public fields with no checks; callers fill and read them directly.
 */
package com.valmevex.app.model;

/**
 * An APK to download: its title, size in bytes, address and file name.
 */
public class ApkDownloadInfo {
    public String name;
    public long size;
    public String url;
    public String fileName;
}
