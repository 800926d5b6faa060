/*
 * Holds the row a download was asked for, so that confirming the prompt later resumes exactly that
 * download.
 */
package com.valmevex.app.activity;

import android.app.Dialog;

import com.valmevex.app.model.AppItem;
import com.valmevex.app.widget.DialogUtils;

/**
 * The answer to the download screen's Wi-Fi prompt: continue downloads on mobile data.
 */
public class WifiConfirmListener implements DialogUtils.ButtonListener {

    private final DownLoadManageActivity activity;
    private final DownloadViewHolder holder;
    private final AppItem item;
    private final int position;

    public WifiConfirmListener(DownLoadManageActivity activity, DownloadViewHolder holder, AppItem item, int position) {
        this.activity = activity;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        // Starts the held row's download with true as the last argument; cancel does nothing, so
        // the download is not started.
        activity.startDownload(holder, item, position, true);
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
