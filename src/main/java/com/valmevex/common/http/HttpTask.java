/*
 * Performs one blocking HTTP call with HttpURLConnection and turns it into a Result. It serves
 * both its own run, which posts the start and the outcome to the main looper, and HttpRequestTask,
 * which calls fetch directly. fetch builds the URL, sends any POST body, reads the answer as UTF-8
 * JSON and decides success. deliver then fans that one Result out to every HttpCallback form in a
 * fixed order.
 */
package com.valmevex.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valmevex.app.store.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs an HttpRequest on a pool thread, parses the answer with the request's parser and hands
 * the outcome to every form of the HttpCallback on the main thread.
 */
public class HttpTask implements Runnable {

    /** The code of a response when the server could not be reached. */
    public static final int NO_ANSWER = -1;

    /**
     * One handler on the main looper serves all tasks; its posts run in the order they are made.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final HttpRequest request;
    private final HttpCallback callback;

    public HttpTask(Context context, HttpRequest request, HttpCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Posted before fetch starts, so onTaskStart always runs before deliver on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTaskStart();
            }
        });
        final Result<Object> result = fetch(context, request, null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(result);
            }
        });
    }

    private void deliver(Result<Object> result) {
        HttpResponse.Status status = result.status;
        if (status.success) {
            callback.callback(0, status.message, result.data);
        } else {
            // 2 is used only for NO_ANSWER, which fetch sets when an IOException stopped the call;
            // any answer that failed gives 1.
            callback.callback(result.statusCode == NO_ANSWER ? 2 : 1, status.message, null);
        }
        // Passes the Result itself as the response.
        callback.onComplete(context, request, result);
        if (status.success) {
            callback.onSuccess(result.data);
        } else {
            callback.onError(status.code, status.message);
        }
        // Chosen by the HTTP status, not by success, so an answer carrying an error code still
        // reaches onTaskComplete.
        if (result.statusCode == NO_ANSWER) {
            callback.onTaskFailure(status.message);
        } else {
            callback.onTaskComplete(result);
        }
    }

    /**
     * Sends the request and reads the server's answer {"code", "message", "data"}. A POST sends
     * body as JSON when it is given, else the params as a form.
     */
    static Result<Object> fetch(Context context, HttpRequest request, String body) {
        Result<Object> result = new Result<Object>();
        // Either field being non-zero makes a POST; only both at 0 make a GET.
        boolean post = request.method != 0 || request.requestType != 0;
        try {
            String url = request.url;
            String query = encode(request.commonParams);
            String form = encode(request.params);
            // A GET carries params in the query after commonParams; a POST keeps them for the
            // body.
            if (!post && form.length() > 0) {
                query = query.length() > 0 ? query + "&" + form : form;
            }
            if (query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 15 s and each read 30 s. Going past either throws an
            // IOException, which ends as NO_ANSWER.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (request.headers != null) {
                for (Map.Entry<String, String> e : request.headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (post) {
                // When body is null the form string is sent, and it is empty if params is null or
                // empty.
                byte[] bytes = (body != null ? body : form).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", body != null ? "application/json; charset=UTF-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            result.statusCode = conn.getResponseCode();
            // Statuses of 400 and up are read from the error stream; that stream may be null,
            // which gives empty text.
            InputStream in = result.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : read(in);
            conn.disconnect();
            // The HTTP status stands as the code until the text parses as JSON.
            result.status.code = result.statusCode;
            try {
                JSONObject json = new JSONObject(text);
                // A JSON answer without a code member keeps the HTTP status.
                result.status.code = json.optInt("code", result.statusCode);
                result.status.message = json.optString("message", "");
                // Success needs both an HTTP 2xx and a code of 200. For example, HTTP 200 with
                // {"code":401} fails with code 401.
                if (result.statusCode / 100 == 2 && result.status.code == 200) {
                    result.data = request.parser != null ? request.parser.parse(json) : json.opt("data");
                    ((HttpResponse) result).data = result.data;
                    result.status.success = Boolean.TRUE;
                }
            } catch (Exception e) {
                // Text that is not JSON, or a parser that throws, lands here. success stays false,
                // the message becomes the load-error string, and the code stays as set before.
                result.status.message = context.getString(R.string.err_data_data_load_error);
            }
            if (!result.status.success) {
                // A failed answer never keeps statusCode 200. HTTP 200 with text that is not JSON
                // has code 200 and becomes 500, while HTTP 404 with such text stays 404.
                result.statusCode = result.status.code == 200 ? 500 : result.status.code;
            }
        } catch (IOException e) {
            // Any IOException, whether in encoding, connecting, writing or reading, means no
            // answer: statusCode and code both become NO_ANSWER, which deliver and HttpRequestTask
            // report as not reached.
            result.statusCode = NO_ANSWER;
            result.status.code = NO_ANSWER;
            result.status.message = context.getString(R.string.net_connect_failed_please_retry_after_check);
        }
        return result;
    }

    /**
     * Joins the map as key=value pairs separated by &, with both parts URL-encoded as UTF-8. A
     * null map gives an empty string, and a null value becomes the text null.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads 8 KB at a time to the end, then decodes all the bytes at once as UTF-8, so a
        // character split across two reads stays whole.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
