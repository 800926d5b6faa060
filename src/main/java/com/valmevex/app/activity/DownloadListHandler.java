/*
 * Main-thread handler that shows the download screen's groups after a rebuild, and it reacts only
 * to message 1. It creates the adapter on first use and copies the groups into it under the
 * activity's lock. It then sets the empty view and hides the loading panel.
 */
package com.valmevex.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the download screen's groups once loadGroups rebuilt them (message 1).
 */
public class DownloadListHandler extends Handler {

    private final DownLoadManageActivity activity;

    public DownloadListHandler(DownLoadManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The adapter is made lazily, with an empty list, when the first message arrives.
        if (activity.adapter == null) {
            activity.adapter = new DownloadGroupAdapter(activity, new ArrayList());
            activity.listView.setAdapter(activity.adapter);
        }
        // the list shows a copy: loadGroups rebuilds the groups on a pool thread
        synchronized (activity) {
            activity.adapter.show(activity.groups);
        }
        activity.listView.setEmptyView(activity.emptyText);
        activity.loadingPanel.setVisibility(View.GONE);
        // Every group is expanded after each reload, so all task rows stay visible.
        for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
            activity.listView.expandGroup(i);
        }
    }
}
