/*
 * HttpRequestTask copies url, parser and method into an HttpRequest, sends deviceId only when it
 * is not null, and passes body only for method 2.
 */
package com.valmevex.common.http;

import android.content.Context;

import com.valmevex.app.parser.ResponseParser;

/**
 * A background report to the server: method 2 posts body as JSON, 0 is a GET. The device id
 * travels in a header.
 */
public class RequestParams {
    public Context context;
    public String url;
    public String body;
    public String deviceId;
    public ResponseParser parser;
    public int method;
}
