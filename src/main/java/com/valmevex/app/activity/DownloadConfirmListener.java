/*
 * Confirm handler of the download dialog on the article screen. Confirming calls
 * startDownload(true) on the activity, and cancelling does nothing.
 */
package com.valmevex.app.activity;

import android.app.Dialog;

import com.valmevex.app.widget.DialogUtils;

/**
 * Off Wi-Fi, confirming downloads the article's app anyway.
 */
public class DownloadConfirmListener implements DialogUtils.ButtonListener {

    private final OriginalDetailActivity activity;

    public DownloadConfirmListener(OriginalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        activity.startDownload(true);
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
