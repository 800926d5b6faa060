/*
 * Handles the server's reply to a binding-code request on the phone binding screen. It decides on
 * the response status, not on any parsed data.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.widget.Toast;

import com.valmevex.app.util.ToastUtil;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;

/**
 * Hears the request for a binding code: tells that it was sent, or shows the error and lets the
 * user ask again.
 */
class BindCodeCallback extends HttpCallback {

    private final PhoneBindActivity activity;

    BindCodeCallback(PhoneBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Context context, HttpRequest request, HttpResponse response) {
        // On failure the countdown is stopped before the error is shown. This is the same
        // stopCountDown call the timer makes when its minute runs out.
        if (response.status.success) {
            ToastUtil.show(activity, response.status.message, Toast.LENGTH_SHORT);
        } else {
            activity.stopCountDown();
            activity.showError(response.status.message);
        }
    }
}
