/*
 * Confirm handler that opens the internal app screen for the game of the gift picked in
 * BaseGiftPkgActivity. Cancelling does nothing.
 */
package com.valmevex.app.activity;

import android.app.Dialog;

import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.DialogUtils;

/**
 * Confirming the download offer opens the picked gift's game, where it is downloaded.
 */
public class DownloadGameListener implements DialogUtils.ButtonListener {

    private final BaseGiftPkgActivity activity;

    public DownloadGameListener(BaseGiftPkgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        Utils.startInternalActivityByUri(activity,
                "valmevex://appstore/app?id=" + activity.selectedGift.getAppId());
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
