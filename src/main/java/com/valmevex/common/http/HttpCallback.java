/*
 * Gives every outcome hook an empty default, so a subclass overrides only those it reads. HttpTask
 * posts onTaskStart before the request. Then, in one main-thread step, it calls callback,
 * onComplete, onSuccess or onError, and finally onTaskComplete or onTaskFailure.
 */
package com.valmevex.common.http;

import android.content.Context;

/**
 * Hears how an HttpTask ended, on the main thread. Every form is told each outcome, so a
 * caller overrides the form it reads:
 * callback(args): args[0] 0 when parsed, 1 for a server error, 2 when the server was not
 * reached; args[1] the message; args[2] the parsed data.
 * onComplete: the Result with its status. onSuccess / onError(code, message).
 * onTaskStart, then onTaskComplete with any answer, or onTaskFailure when none came.
 */
public abstract class HttpCallback {

    public void onTaskStart() {
    }

    public void onTaskComplete(HttpResponse response) {
    }

    public void onTaskFailure(String errorMsg) {
    }

    public void onTaskCancelled() {
    }

    public void callback(Object... args) {
    }

    /**
     * response is the Result built by HttpTask.fetch, so its statusCode is -1 when no answer came.
     */
    public void onComplete(Context context, HttpRequest request, HttpResponse response) {
    }

    public void onSuccess(Object obj) {
    }

    public void onError(int errorNo, String errorMsg) {
    }
}
