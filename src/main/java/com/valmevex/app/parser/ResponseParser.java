package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answer {"code", "message", "data"} into what its readers take from
 * response.data, Result.data or args[2].
 */
public abstract class ResponseParser {

    public abstract Object parse(JSONObject json) throws JSONException;
}
