/*
 * Runs on the main looper and rebuilds the mission screen. On MSG_LOADED it splits UserUtil's
 * missions into to-do and done, writes them as groups into taskMap, creates or refreshes the
 * adapter, expands every group and shows the list. On MSG_FAILED it shows the warning instead.
 */
package com.valmevex.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.valmevex.app.model.MissionInfo;
import com.valmevex.app.store.R;
import com.valmevex.app.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the loaded missions grouped into those to do and those done, or the error panel.
 */
class MissionHandler extends Handler {

    static final int MSG_LOADED = 0;
    static final int MSG_FAILED = 1;

    private final MissionListActivity activity;

    MissionHandler(MissionListActivity activity) {
        // The main looper is named explicitly, so the handler can be built on any thread and still
        // touch views.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == MSG_FAILED) {
            activity.showWarning((String) msg.obj);
            return;
        }
        List<MissionInfo> todo = new ArrayList<MissionInfo>();
        List<MissionInfo> done = new ArrayList<MissionInfo>();
        for (MissionInfo info : UserUtil.getMissionList().values()) {
            (info.getStatus() == 1 ? done : todo).add(info);
        }
        // Empty lists add no group, and the to-do group is put first.
        activity.taskMap.clear();
        if (!todo.isEmpty()) {
            activity.taskMap.put(activity.getString(R.string.mission_todo), todo);
        }
        if (!done.isEmpty()) {
            activity.taskMap.put(activity.getString(R.string.mission_done), done);
        }
        // The adapter is created on the first load and only notified afterwards.
        if (activity.adapter == null) {
            activity.adapter = new MissionAdapter(activity);
            activity.listView.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        for (int i = 0; i < activity.taskMap.size(); i++) {
            activity.listView.expandGroup(i);
        }
        activity.progressLayout.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
        // With no missions at all there are no groups, and the no-app text is shown.
        activity.noAppText.setVisibility(activity.taskMap.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
