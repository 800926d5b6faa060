/*
 * A Runnable that calls DownLoadManageActivity.loadGroups on whichever thread runs it.
 */
package com.valmevex.app.activity;

/**
 * Loads the download screen's groups off the main thread.
 */
public class LoadGroupsTask implements Runnable {

    private final DownLoadManageActivity activity;

    public LoadGroupsTask(DownLoadManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadGroups();
    }
}
