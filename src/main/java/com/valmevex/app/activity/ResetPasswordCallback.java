/*
 * Reads the raw response of the password reset request rather than a parsed object, so the user
 * sees the server's own status message on success and on failure.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.widget.Toast;

import com.valmevex.app.util.ToastUtil;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;

/**
 * Hears the password reset: tells it is done and goes back to the login, or shows the error.
 */
class ResetPasswordCallback extends HttpCallback {

    private final RetrievePassResetActivity activity;

    ResetPasswordCallback(RetrievePassResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Context context, HttpRequest request, HttpResponse response) {
        // Because onComplete is overridden, only the response's status flag decides success, not a
        // parsed body.
        if (response.status.success) {
            ToastUtil.show(activity, response.status.message, Toast.LENGTH_SHORT);
            activity.finish();
        } else {
            activity.showError(response.status.message);
        }
    }
}
