/*
 * Reacts to the user-changed broadcast by reading the login state again from UserUtil, so one
 * handler serves both login and logout. It passes the change on to the manage fragment as a
 * message.
 */
package com.valmevex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmevex.app.fragment.ManageFragment;
import com.valmevex.app.store.R;
import com.valmevex.app.util.UserUtil;

/**
 * Hears a login or logout: shows the user's avatar and loads the missions, or the logged-out look.
 */
public class UserChangedReceiver extends BroadcastReceiver {
    private final MainFragmentActivity activity;

    public UserChangedReceiver(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UserUtil.getUser().isLogin()) {
            activity.loadUserLogo(UserUtil.getUser().getAvatarUrl());
            activity.loadMissionList();
            activity.manageFragment.sendEmptyMessage(ManageFragment.MSG_USER_INFO);
        } else {
            // userLogo is cleared together with the avatar view, so no picture of the logged-in
            // user remains.
            activity.userLogo = null;
            activity.userAvatar.setImageResource(R.drawable.ic_home_personal);
            activity.manageFragment.sendEmptyMessage(ManageFragment.MSG_LOGIN_STATE);
        }
    }
}
