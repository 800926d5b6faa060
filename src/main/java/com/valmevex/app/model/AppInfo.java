/*
 * Plain Serializable bean, so a whole AppInfo travels as the app argument of the detail fragments.
 * Every field has an unchecked setter, and the gift flag is read through hasGift. md5 is the key
 * DownloadManager uses for the app's task and file, and versionCode is compared with the installed
 * version to choose between open, update and download.
 */
package com.valmevex.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game or app of the store: what the server tells of it (a list row, or the detail page with
 * its description, screenshots and related apps), or what a download task or a scanned APK holds.
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int appId;
    private String name;
    private String packageName;
    private String versionName;
    /**
     * An installed version code at least this high means the detail page offers open instead of a
     * download.
     */
    private int versionCode;
    private String iconUrl;
    private String bigIconUrl;
    private int size;
    private String url;
    /**
     * Key for the task status, the download listener and the stored file's local path.
     */
    private String md5;
    private String updateLog;
    /** 6 when a newer version waits (set by the update check). */
    private int status;
    private boolean gift;
    /** How many times it was downloaded. */
    private int count;
    private float rating;
    private String description;
    /**
     * Both image arrays start empty, not null, so the thumbnail loop over a fresh AppInfo runs
     * zero times; the setters store whatever they receive, null included.
     */
    private String[] mediumImages = new String[0];
    private String[] largeImages = new String[0];
    /**
     * Final and returned as is, so related apps are added through getRelatedApps into this one
     * list.
     */
    private final List<AppInfo> relatedApps = new ArrayList<AppInfo>();

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public void setBigIconUrl(String bigIconUrl) {
        this.bigIconUrl = bigIconUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getMediumImages() {
        return mediumImages;
    }

    public void setMediumImages(String[] mediumImages) {
        this.mediumImages = mediumImages;
    }

    public String[] getLargeImages() {
        return largeImages;
    }

    public void setLargeImages(String[] largeImages) {
        this.largeImages = largeImages;
    }

    public List<AppInfo> getRelatedApps() {
        return relatedApps;
    }

    /** Whether the game has gift packages. */
    public boolean hasGift() {
        return gift;
    }
}
