/*
 * Runs off the main thread. The activity's scanDirectory sorts the download folder's packages into
 * installed and not installed, and a titled AppGroup is made for each non-empty list. The groups
 * and the not-installed list are then sent to activity.handler as MSG_LIST_REFRESH.
 */
package com.valmevex.app.activity;

import android.os.Message;

import com.valmevex.app.model.AppGroup;
import com.valmevex.app.store.R;
import com.valmevex.app.util.FolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the download folder for APK files off the main thread and hands the package screen its
 * groups (installed, not installed) with MSG_LIST_REFRESH.
 */
public class PackageScanTask implements Runnable {

    private final PackageMgtActivity activity;

    public PackageScanTask(PackageMgtActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List installed = new ArrayList();
        List others = new ArrayList();
        activity.scanDirectory(FolderUtil.getDownloadDir(), installed, others);
        List groups = new ArrayList();
        // Empty lists make no group, so an empty folder yields an empty group list.
        if (!installed.isEmpty()) {
            groups.add(new AppGroup(activity.getString(R.string.pkg_installed), installed));
        }
        if (!others.isEmpty()) {
            groups.add(new AppGroup(activity.getString(R.string.pkg_not_installed), others));
        }
        // Message.obtain targets activity.handler, so the result is handled on that handler's
        // thread.
        Message.obtain(activity.handler, PackageMgtActivity.MSG_LIST_REFRESH, new Object[] { groups, others }).sendToTarget();
    }
}
