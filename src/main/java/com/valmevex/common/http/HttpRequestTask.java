/*
 * Builds an HttpRequest from the params and fetches it on whatever thread runs this task, then
 * hands the outcome to the callback through the main looper.
 */
package com.valmevex.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valmevex.app.application.MosApplication;

import java.util.HashMap;

/**
 * Runs a RequestParams on a pool thread and reports to its RequestCallback on the main thread.
 */
public class HttpRequestTask implements Runnable {

    private final Context context;
    private final RequestParams params;
    private final RequestCallback callback;

    public HttpRequestTask(Context context, RequestParams params, RequestCallback callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpRequest request = new HttpRequest();
        request.url = params.url;
        request.parser = params.parser;
        request.method = params.method;
        // The shared headers are copied into a new map, so the device header added below stays on
        // this request alone.
        request.headers = new HashMap<String, String>(MosApplication.getInstance().getHeaders());
        if (params.deviceId != null) {
            request.headers.put("X-Lvan-Device", params.deviceId);
        }
        // Only method 2 sends body as JSON. Another non-zero method posts an empty form, because
        // params stay null here.
        final Result<Object> result = HttpTask.fetch(context, request, params.method == 2 ? params.body : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.status.success) {
                    callback.onSuccess(result.data);
                } else {
                    // code is HttpTask.NO_ANSWER when the server was not reached, else the
                    // answer's code.
                    callback.onFailure(result.status.code, result.status.message);
                }
            }
        });
    }
}
