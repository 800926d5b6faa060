/*
 * AppDetailContentFragment implements it: handleMessage redraws the button from msg.what,
 * updateProgress writes the percent below 100.
 */
package com.valmevex.app.listener;

import android.os.Message;

/**
 * Hears a download task on the main thread: handleMessage gets each status change (what: the
 * status 512-519, obj: the task's AppItem), updateProgress its percent.
 */
public interface DownloadStateListener {

    void handleMessage(Message msg);

    void updateProgress(int progress);
}
