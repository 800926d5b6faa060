/*
 * Turns the outcome of the mission list request into messages for MissionHandler, which updates
 * the views on the main looper.
 */
package com.valmevex.app.activity;

import com.valmevex.common.http.HttpCallback;

/**
 * Hears the mission list's loading and hands the outcome to the screen's MissionHandler.
 */
class LoadCallback extends HttpCallback {

    private final MissionListActivity activity;

    LoadCallback(MissionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        // Success carries no data; the handler reads the missions from UserUtil.getMissionList().
        activity.handler.sendEmptyMessage(MissionHandler.MSG_LOADED);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        // The error text travels as the message's obj.
        activity.handler.obtainMessage(MissionHandler.MSG_FAILED, errorMsg).sendToTarget();
    }
}
