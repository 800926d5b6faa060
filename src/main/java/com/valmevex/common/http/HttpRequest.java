/*
 * Plain holder read by HttpTask.fetch; a null map there is sent as nothing.
 */
package com.valmevex.common.http;

import android.content.Context;

import com.valmevex.app.parser.ResponseParser;

import java.util.Map;

/**
 * One call to the API server. method or requestType 0 is a GET, any other value a POST of the
 * params as a form; commonParams always travel in the query.
 */
public class HttpRequest {
    public Context context;
    public String url;
    /**
     * Each entry is set on the connection as a request header.
     */
    public Map<String, String> headers;
    public Map<String, String> params;
    public Map<String, String> commonParams;
    /**
     * When null, fetch hands back the answer's data member instead of parsing the whole answer.
     */
    public ResponseParser parser;
    public int method;
    public int requestType;
    public int tag;
}
