/*
 * Pauses one item through the shared DownloadManager and relabels its row as continue. It sets
 * view text, so it must run on the main thread.
 */
package com.valmevex.app.activity;

import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;

/**
 * Posted when a downloading row is tapped: stops the download, and the row offers to continue it.
 */
public class PauseDownloadTask implements Runnable {

    private final DownLoadManageActivity activity;
    private final DownloadViewHolder holder;
    private final AppItem item;

    public PauseDownloadTask(DownLoadManageActivity activity, DownloadViewHolder holder, AppItem item) {
        this.activity = activity;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        DownloadManager.getInstance(activity).pause(item);
        holder.statusText.setText(R.string.continue_text);
    }
}
