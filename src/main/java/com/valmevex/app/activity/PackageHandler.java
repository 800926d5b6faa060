/*
 * The main-thread half of the package screen. MSG_LIST_REFRESH takes what PackageScanTask sends,
 * the groups and the not-installed items, copies both into the activity's lists, sets or refreshes
 * the adapter and expands every group. MSG_ITEM_REMOVED clears removedItems and starts a new scan
 * on the HTTP pool.
 */
package com.valmevex.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.valmevex.app.adapter.AppListAdapter;
import com.valmevex.common.pool.ThreadManager;

import java.util.List;

/**
 * The package screen's main-thread side: shows the scanned groups (MSG_LIST_REFRESH), and scans
 * again when a listed package was installed (MSG_ITEM_REMOVED).
 */
public class PackageHandler extends Handler {

    private final PackageMgtActivity activity;

    public PackageHandler(PackageMgtActivity activity) {
        // The no-argument Handler constructor binds to the looper of the creating thread, so this
        // must be built on the main thread for the view work below.
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == PackageMgtActivity.MSG_ITEM_REMOVED) {
            activity.removedItems.clear();
            ThreadManager.getInstance().getHttpPool().execute(new PackageScanTask(activity));
        } else if (msg.what == PackageMgtActivity.MSG_LIST_REFRESH) {
            // result[0] is the group list and result[1] the not-installed items, in the order
            // PackageScanTask builds them.
            Object[] result = (Object[]) msg.obj;
            activity.groups.clear();
            // The lists are refilled in place because the adapter holds this same groups list.
            activity.groups.addAll((List) result[0]);
            activity.pendingItems.clear();
            activity.pendingItems.addAll((List) result[1]);
            if (activity.adapter == null) {
                activity.adapter = new AppListAdapter(activity, activity.groups);
                activity.packageList.setAdapter((ExpandableListAdapter) activity.adapter);
            } else {
                activity.adapter.notifyDataSetChanged();
            }
            activity.packageList.setEmptyView(activity.emptyView);
            activity.progressPanel.setVisibility(View.GONE);
            // The bottom bar appears only when some group was found.
            activity.bottomBar.setVisibility(activity.groups.isEmpty() ? View.GONE : View.VISIBLE);
            for (int i = 0; i < activity.groups.size(); i++) {
                activity.packageList.expandGroup(i);
            }
        }
    }
}
