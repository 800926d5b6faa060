package com.valmevex.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the download screen's groups once loadGroups rebuilt them (message 1).
 */
public class UpdateHandler extends Handler {

    private final DownLoadManageActivity activity;

    public UpdateHandler(DownLoadManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        if (activity.adapter == null) {
            activity.adapter = new DownloadGroupAdapter(activity, activity.groups);
            activity.listView.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        activity.listView.setEmptyView(activity.emptyText);
        activity.loadingPanel.setVisibility(View.GONE);
        for (int i = 0; i < activity.groups.size(); i++) {
            activity.listView.expandGroup(i);
        }
    }
}
