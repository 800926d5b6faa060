/*
 * Handles the result of MainFragmentActivity's startup token login, and saves the account with the
 * login type already stored on the current user, so a refresh keeps that type.
 */
package com.valmevex.app.activity;

import android.content.Intent;

import com.valmevex.app.model.UserAccount;
import com.valmevex.app.util.UserUtil;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the token login at start: keeps the user logged in, or clears a token the server refused
 * and tells the screens that the user changed.
 */
public class SignCallback extends HttpCallback {
    private final MainFragmentActivity activity;

    public SignCallback(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        LoginResponseListener.saveLogin(activity, (UserAccount) obj,
                UserUtil.getUser().getLoginType());
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        // Only a 401 clears the token and broadcasts the change; any other error leaves the stored
        // login untouched and shows nothing.
        if (errorNo == 401) {
            UserUtil.clearToken(UserUtil.getUser().getToken());
            activity.sendBroadcast(new Intent(MainFragmentActivity.ACTION_USER_CHANGED));
        }
    }
}
