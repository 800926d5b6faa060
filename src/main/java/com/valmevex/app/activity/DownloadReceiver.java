/*
 * Receiver on the download screen. For any broadcast it gets, it queues a LoadGroupsTask on the
 * HTTP thread pool to rebuild the groups.
 */
package com.valmevex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmevex.common.pool.ThreadManager;

/**
 * Hears that a download task changed or was deleted: the download screen loads its groups again.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private final DownLoadManageActivity activity;

    public DownloadReceiver(DownLoadManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The rebuild runs on a pool thread instead of inside onReceive, so the receiver returns
        // at once. Several broadcasts queue several rebuilds.
        ThreadManager.getInstance().getHttpPool().execute(new LoadGroupsTask(activity));
    }
}
