/*
 * Holds the resume state of one download. The pool thread running download updates completeSize
 * and polls paused, while pause sets paused from the caller's thread. Both fields are volatile, so
 * each side sees the other's writes.
 */
package com.valmevex.app.download;

import com.valmevex.app.model.AppItem;

/**
 * One download thread of a task: the byte range it fetches (start to end, inclusive), how much of
 * it is complete, and whether it was asked to pause. (The task's package, given by DownloadDao, is
 * not kept: the item has it.)
 */
public class ThreadInfo {

    private final long startPos;
    private final long endPos;
    /**
     * The bytes already written from startPos on; startPos plus this is the file offset where the
     * next read is written.
     */
    private volatile long completeSize;
    /**
     * The app's stated size, used as the progress total when the response gives no length.
     */
    private final long resSize;
    private final String url;
    private final String md5;
    private final AppItem item;
    private volatile boolean paused;

    public ThreadInfo(String appPackage, long startPos, long endPos, long completeSize, long resSize, String url,
            String md5, AppItem item) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.completeSize = completeSize;
        this.resSize = resSize;
        this.url = url;
        this.md5 = md5;
        this.item = item;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getResSize() {
        return resSize;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public AppItem getItem() {
        return item;
    }

    /** The thread's status as stored: paused (515) or downloading (514). */
    public int getStatus() {
        // Derived only from the pause flag, so a thread never reports failed or finished here.
        return paused ? DownloadManager.STATUS_PAUSED : DownloadManager.STATUS_DOWNLOADING;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
