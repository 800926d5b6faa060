package com.valmevex.app.activity;

import android.app.Dialog;

import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.model.UpdateInfo;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.app.widget.DialogUtils;

/**
 * The answer to the update dialog of this app: OK downloads the new version (through the
 * system's download manager) and marks the update as running.
 */
public class UpdateDialogListener implements DialogUtils.ButtonListener {

    private final SettingActivity activity;
    private final AppUpdateEntry entry;

    public UpdateDialogListener(SettingActivity activity, AppUpdateEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        UpdateInfo info = new UpdateInfo();
        info.name = entry.getName();
        info.size = entry.getFileSize();
        info.fileName = entry.getFileName();
        info.downloadUrl = entry.getDownloadUrl();
        activity.updateInfo = info;
        activity.downloadApk();
        SharedPreManager.storePreference("is_updateRunnable", true);
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
