/*
 * Handles PhoneLoginActivity's login request, sent with either a code or a saved token, and saves
 * the account with login type 1.
 */
package com.valmevex.app.activity;

import com.valmevex.app.model.UserAccount;
import com.valmevex.app.util.UserUtil;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears a phone login (by code, or by the phone's saved token): saves the user as a phone user,
 * or shows the error (a refused token is cleared, so a code is asked for).
 */
class TokenLoginCallback extends HttpCallback {

    private final PhoneLoginActivity activity;
    /**
     * Null when the login used a code; then no token is cleared on error.
     */
    private final String token;

    TokenLoginCallback(PhoneLoginActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void onSuccess(Object obj) {
        LoginResponseListener.saveLogin(activity, (UserAccount) obj, 1);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        // Only a 401 on a token login clears that token.
        if (token != null && errorNo == 401) {
            UserUtil.clearToken(token);
        }
        activity.showError(errorMsg);
    }
}
