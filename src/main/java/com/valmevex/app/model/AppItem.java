/*
 * Wraps one parsed AppInfo with per-row state that starts empty; the parsers build each AppItem
 * straight from AppParser.readApp and leave everything else for whoever shows the row. Every field
 * but the AppInfo is a plain getter and setter pair with no checks.
 */
package com.valmevex.app.model;

import android.graphics.drawable.Drawable;

/**
 * An app as a row of a list: its AppInfo with what the row adds (the installed icon, the APK file,
 * the download status, a newer version, whether it is ticked).
 */
public class AppItem {

    /**
     * Final and set only by the constructor, so an AppItem always stands for the same AppInfo; a
     * null passed in is kept as is.
     */
    private final AppInfo appInfo;
    private Drawable icon;
    private String localPath;
    private String filePath;
    /**
     * An int with no checked range; it stays 0 until setStatus is called.
     */
    private int status;
    private String newVersionName;
    /**
     * Like status, stays 0 until set, as newVersionName stays null.
     */
    private int newVersionCode;
    private boolean checked;
    /**
     * Separate from checked; each flag is set on its own and neither changes the other.
     */
    private boolean selected;

    public AppItem(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
