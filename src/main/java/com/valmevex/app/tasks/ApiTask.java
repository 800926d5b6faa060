/*
 * Wraps one HttpRequest and acts as its own HttpCallback: each callback from HttpTask is forwarded
 * to the caller's callback, and callback() first gives successful data to onResult for subclasses.
 * Parameters must be added before execute, which copies the application headers and submits the
 * task to the shared HTTP pool.
 */
package com.valmevex.app.tasks;

import android.content.Context;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.parser.ResponseParser;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.HashMap;

/**
 * A call to the API server: callers add parameters, then run it with setCallback/execute or
 * setListener/start; the callback hears every form of the outcome.
 */
public class ApiTask extends HttpCallback {

    final Context context;
    private final HttpRequest request = new HttpRequest();
    /**
     * An empty HttpCallback as the default lets execute run, and every call be forwarded, even
     * when the caller never sets a callback.
     */
    private HttpCallback callback = new HttpCallback() {
    };

    ApiTask(Context context, String url, int method, ResponseParser parser) {
        this.context = context;
        request.context = context;
        request.url = url;
        request.method = method;
        request.parser = parser;
        request.params = new HashMap<String, String>();
    }

    public void addParam(String name, String value) {
        request.params.put(name, value);
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    /**
     * Does the same as setCallback; whichever is called last wins.
     */
    public void setListener(HttpCallback listener) {
        callback = listener;
    }

    public void execute() {
        // The headers are copied at execute time, so later changes to the application's headers do
        // not reach this request.
        request.headers = new HashMap<String, String>(MosApplication.getInstance().getHeaders());
        ThreadManager.getInstance().getHttpPool().execute(new HttpTask(context, request, this));
    }

    public void start() {
        execute();
    }

    /** The parsed data of a successful call, on the main thread, before the callback hears it. */
    void onResult(Object data) {
    }

    @Override
    public void onTaskStart() {
        callback.onTaskStart();
    }

    @Override
    public void callback(Object... args) {
        // Only an args[0] equal to Integer 0 counts as success here. args[2] is then the parsed
        // data, which goes to onResult before the same args reach the callback.
        if (Integer.valueOf(0).equals(args[0])) {
            onResult(args[2]);
        }
        callback.callback(args);
    }

    @Override
    public void onComplete(Context context, HttpRequest request, HttpResponse response) {
        callback.onComplete(context, request, response);
    }

    @Override
    public void onSuccess(Object obj) {
        callback.onSuccess(obj);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        callback.onError(errorNo, errorMsg);
    }

    @Override
    public void onTaskComplete(HttpResponse response) {
        callback.onTaskComplete(response);
    }

    @Override
    public void onTaskFailure(String errorMsg) {
        callback.onTaskFailure(errorMsg);
    }
}
