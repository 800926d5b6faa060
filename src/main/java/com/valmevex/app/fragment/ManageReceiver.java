/*
 * Turns each broadcast into a message to ManageFragment: the mission-changed action becomes
 * MSG_MISSION_STATE and every other action becomes MSG_DOWNLOAD_STATE, leaving the UI work to
 * ManageHandler.
 */
package com.valmevex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmevex.app.tasks.LoadMissionListTask;

/**
 * Hears the sign-in state and the download and update changes for the manage tab.
 */
public class ManageReceiver extends BroadcastReceiver {
    private final ManageFragment fragment;

    public ManageReceiver(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.sendEmptyMessage(LoadMissionListTask.ACTION_MISSION_CHANGED.equals(intent.getAction())
                ? ManageFragment.MSG_MISSION_STATE : ManageFragment.MSG_DOWNLOAD_STATE);
    }
}
