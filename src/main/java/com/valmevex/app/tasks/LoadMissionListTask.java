/*
 * Fetches the mission list, rebuilds it as a map from id text to MissionInfo and hands it to
 * UserUtil. It then broadcasts ACTION_MISSION_CHANGED, the same action CompleteMissionTask sends
 * after one mission changes.
 */
package com.valmevex.app.tasks;

import android.content.Context;
import android.content.Intent;

import com.valmevex.app.model.MissionInfo;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the user's missions into UserUtil.getMissionList() (keyed by id, "1" the sign-in) and
 * broadcasts ACTION_MISSION_CHANGED.
 */
public class LoadMissionListTask extends ApiTask {

    /** What the manage tab hears when the missions' state changes. */
    public static final String ACTION_MISSION_CHANGED = "action.update.signin";

    public LoadMissionListTask(Context context) {
        super(context, ApiUrls.MISSION_LIST, 0, null);
    }

    /** Loads the missions with no callback. */
    public static void doLoadMission(Context context) {
        // Listeners learn of the result only through the broadcast sent in onResult.
        new LoadMissionListTask(context).execute();
    }

    @Override
    void onResult(Object data) {
        JSONArray array = (JSONArray) data;
        // LinkedHashMap keeps the server's order for screens that iterate it; a repeated id
        // overwrites the earlier entry but keeps its first position.
        Map<String, MissionInfo> missions = new LinkedHashMap<String, MissionInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            MissionInfo info = new MissionInfo();
            info.setId(json.optInt("id"));
            info.setTitle(json.optString("title"));
            info.setPoints(json.optInt("points"));
            info.setStatus(json.optInt("status"));
            missions.put(String.valueOf(info.getId()), info);
        }
        UserUtil.initMissionList(missions);
        // Sent only after initMissionList, so receivers read the new map.
        context.sendBroadcast(new Intent(ACTION_MISSION_CHANGED));
    }
}
