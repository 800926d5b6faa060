/*
 * Holds one newer version as plain fields; AppUpdateParser builds a list of these by passing each
 * element of the update-check array to UpdateParser.readUpdate. It carries what a row needs to
 * show the change (name, version, update text, icons) and what is needed to fetch the file
 * (download address, size, file name and the md5 given for it). Nothing here is computed; every
 * accessor only reads or writes its field.
 */
package com.valmevex.app.model;

/**
 * A newer version of an app that the server has: of an installed game (the update check), or of
 * this store app itself (the version check).
 */
public class AppUpdateEntry {

    /**
     * This and the other int fields stay 0 until set, so 0 means nothing was filled in.
     */
    private int appId;
    private String packageName;
    private String name;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;
    /**
     * Stored as an int, so a size above 2147483647 cannot be held here, unlike the long size of
     * UpdateInfo.
     */
    private int fileSize;
    private String fileName;
    private String md5;
    private String iconUrl;
    private String bigIconUrl;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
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
}
