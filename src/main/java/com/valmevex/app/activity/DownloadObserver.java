/*
 * Content observer on the main activity that passes every change notification to the manage tab as
 * MSG_DOWNLOAD_STATE. onChange runs on the thread of the handler given at construction.
 */
package com.valmevex.app.activity;

import android.database.ContentObserver;
import android.os.Handler;

import com.valmevex.app.fragment.ManageFragment;

/**
 * Hears changes of the download tasks and has the manage tab redraw its counts.
 */
public class DownloadObserver extends ContentObserver {
    private final MainFragmentActivity activity;

    public DownloadObserver(MainFragmentActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        activity.manageFragment.sendEmptyMessage(ManageFragment.MSG_DOWNLOAD_STATE);
    }
}
