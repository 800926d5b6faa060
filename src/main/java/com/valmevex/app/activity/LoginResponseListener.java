/*
 * Finishes a login. On success, saveLogin copies the returned account into the current user,
 * persists it, remembers it as the last user, broadcasts ACTION_USER_CHANGED and closes the
 * activities the application keeps. On failure it shows the error, first dropping a saved token
 * the server rejected.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.content.Intent;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.UserAccount;
import com.valmevex.app.util.UserUtil;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears a name/password or token login: saves the user and closes the login screens, or shows
 * the error (a token the server refuses is cleared, so the password can be typed).
 */
class LoginResponseListener extends HttpCallback {

    private final LoginActivity activity;
    /**
     * Null for a name/password login; the saved token when logging in by token.
     */
    private final String token;

    LoginResponseListener(LoginActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onSuccess(Object obj) {
        saveLogin(activity, (UserAccount) obj, 0);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        // Only a token login answered with 401 clears that token and empties the password field;
        // other errors leave both as they are.
        if (token != null && errorNo == 401) {
            UserUtil.clearToken(token);
            activity.passwordInput.setText("");
        }
        activity.showError(errorMsg);
    }

    /** Makes the user current and saved, tells the app and closes the kept login screens. */
    static void saveLogin(Context context, UserAccount account, int loginType) {
        UserAccount user = UserUtil.getUser();
        user.setUserId(account.getUserId());
        user.setUserName(account.getUserName());
        user.setNickName(account.getNickName());
        user.setPhone(account.getPhone());
        user.setToken(account.getToken());
        user.setAvatarUrl(account.getAvatarUrl());
        user.setPoints(account.getPoints());
        user.setLoginType(loginType);
        UserUtil.saveUser();
        MosApplication application = MosApplication.getInstance();
        // commit writes the preference synchronously, before the broadcast goes out.
        application.getPreferences().edit().putInt("lastuser", user.getUserId()).commit();
        context.sendBroadcast(new Intent(MainFragmentActivity.ACTION_USER_CHANGED));
        application.finishActivities();
    }
}
