/*
 * Follows the mission flow for a newly registered account. Loading the missions gives four, with
 * sign-in still open. CompleteMissionTask completes sign-in, adding 10 points and marking it done.
 * The mission list screen groups missions under open and done headers with their point rewards.
 * After the token is cleared, a refresh leaves the retry panel with a login prompt.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;
import com.valmevex.app.tasks.CompleteMissionTask;
import com.valmevex.app.tasks.LoadMissionListTask;
import com.valmevex.app.util.UserUtil;
import com.valmevex.common.http.HttpCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    @Test
    public void signInAddsPointsOnceAndTheListShowsEachMissionsState() throws Exception {
        AppHost.startServer();
        AccountsTest.register("mission_user6");
        LoadMissionListTask.doLoadMission(RuntimeEnvironment.getApplication());
        AppHost.settle();
        assertEquals(4, UserUtil.getMissionList().size());
        assertEquals(0, UserUtil.getMissionList().get("1").getStatus());

        // A one-element array carries the callback's value out of the anonymous class.
        final Object[] got = new Object[1];
        CompleteMissionTask task = new CompleteMissionTask(RuntimeEnvironment.getApplication(), 1,
                "user_id", "" + UserUtil.getUser().getUserId());
        task.setCallback(new HttpCallback() {
            @Override
            public void callback(Object... args) {
                // args[2] holds the JSON response, whose added field must be 10.
                got[0] = args[2];
            }
        });
        task.start();
        AppHost.settle();
        assertEquals(10, ((JSONObject) got[0]).getInt("added"));
        assertEquals(10, UserUtil.getUser().getPoints());
        assertEquals(1, UserUtil.getMissionList().get("1").getStatus());
        // Every broadcast sent during the test is scanned, and exactly two must carry the sign-in
        // update action.
        int signInBroadcasts = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            signInBroadcasts += "action.update.signin".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(2, signInBroadcasts);

        Activity list = AppHost.start(AppHost.intentFor("MissionListActivity"));
        List<String> texts = AppHost.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("未完成（3）", "绑定手机号", "+50积分",
                "已完成（1）", "每日签到", "+10积分")));
        // The done header must precede the sign-in entry, placing that entry in the done group.
        assertTrue(texts.indexOf("已完成（1）") < texts.indexOf("每日签到"));

        // Clearing the token makes the refresh fail, so the net status panel stays visible with a
        // login prompt.
        UserUtil.clearToken(UserUtil.getUser().getToken());
        list.findViewById(R.id.bt_refresh).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_net_status_panel).getVisibility());
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("请先登录"));
    }
}
