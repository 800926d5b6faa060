/*
 * Sends a mission's completion to the server and mirrors the reply locally. The mission in the
 * shared map is marked done, and is built from the reply if the map lacks it. The current user's
 * points take the reply's total, and a broadcast tells listeners to refresh.
 */
package com.valmevex.app.tasks;

import android.content.Context;
import android.content.Intent;

import com.valmevex.app.model.MissionInfo;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.UserUtil;

import org.json.JSONObject;

/**
 * Completes a mission (1 is the daily sign-in). On success the mission is marked done in
 * UserUtil.getMissionList(), the user's points are updated and ACTION_MISSION_CHANGED is
 * broadcast; the callback gets the server's JSONObject {id, title, status, added, points}.
 */
public class CompleteMissionTask extends ApiTask {

    public CompleteMissionTask(Context context, int missionId, String key, String value) {
        // The id is appended to the path, so mission 1 goes to COMPLETE_MISSION + "1"; key and
        // value become the one request parameter.
        super(context, ApiUrls.COMPLETE_MISSION + missionId, 1, null);
        addParam(key, value);
    }

    @Override
    void onResult(Object data) {
        JSONObject json = (JSONObject) data;
        String id = String.valueOf(json.optInt("id"));
        MissionInfo info = UserUtil.getMissionList().get(id);
        if (info == null) {
            info = new MissionInfo();
            info.setId(json.optInt("id"));
            info.setTitle(json.optString("title"));
            info.setPoints(json.optInt("added"));
            UserUtil.getMissionList().put(id, info);
        }
        info.setStatus(1);
        UserUtil.getUser().setPoints(json.optInt("points"));
        context.sendBroadcast(new Intent(LoadMissionListTask.ACTION_MISSION_CHANGED));
    }
}
