/*
 * Bridges a registration request to its RegisterActivity: the HTTP layer calls onSuccess or
 * onError, and each result goes back to that screen or to the shared login saver.
 */
package com.valmevex.app.activity;

import com.valmevex.app.model.UserAccount;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the registration: logs the new user in, or shows the error.
 */
class RegisterCallback extends HttpCallback {

    private final RegisterActivity activity;

    RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        LoginResponseListener.saveLogin(activity, (UserAccount) obj, 0);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.showError(errorMsg);
    }
}
