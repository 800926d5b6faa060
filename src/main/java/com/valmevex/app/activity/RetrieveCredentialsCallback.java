/*
 * Handles the response of the name-and-password check sent from RetrievePassResetActivity, and
 * judges it by the response status rather than by a parsed result object.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.widget.Toast;

import com.valmevex.app.util.ToastUtil;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;

/**
 * Hears the account check by name and password: tells it passed and goes back, or shows the
 * error.
 */
class RetrieveCredentialsCallback extends HttpCallback {

    private final RetrievePassResetActivity activity;

    RetrieveCredentialsCallback(RetrievePassResetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Context context, HttpRequest request, HttpResponse response) {
        // Both outcomes show the server's status message; only success closes the screen, so after
        // a failed check the inputs stay in place for another try.
        if (response.status.success) {
            ToastUtil.show(activity, response.status.message, Toast.LENGTH_SHORT);
            activity.finish();
        } else {
            activity.showError(response.status.message);
        }
    }
}
