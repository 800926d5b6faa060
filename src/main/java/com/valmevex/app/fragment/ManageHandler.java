/*
 * Runs on the looper of the thread that created it and calls back into ManageFragment for each
 * message code: user info refreshes the name, clears the avatar and updates the sign-in button;
 * mission state updates only the button; login state resets the user view; download state redraws
 * the menu list.
 */
package com.valmevex.app.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Applies the manage tab's messages: user shown or logged out, sign-in state, download counts.
 */
public class ManageHandler extends Handler {
    private final ManageFragment fragment;

    public ManageHandler(ManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case ManageFragment.MSG_USER_INFO:
            fragment.refreshUserName();
            fragment.setAvatar(null);
            ManageFragment.refreshSignInButton(fragment);
            break;
        case ManageFragment.MSG_MISSION_STATE:
            ManageFragment.refreshSignInButton(fragment);
            break;
        case ManageFragment.MSG_LOGIN_STATE:
            fragment.resetUserView();
            break;
        case ManageFragment.MSG_DOWNLOAD_STATE:
            // Before the menu adapter exists, download messages are dropped.
            if (fragment.menuAdapter != null) {
                fragment.menuAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }
}
