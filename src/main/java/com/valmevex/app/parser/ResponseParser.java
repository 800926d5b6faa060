/*
 * Base of all the parsers here: each answer type overrides parse, and text is the shared string
 * reader they use to keep absent keys null.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answer {"code", "message", "data"} into what its readers take from
 * response.data, Result.data or args[2]. This base class hands on the data as it came (a
 * JSONObject, a JSONArray, a value or null); each subclass makes its models of it.
 */
public class ResponseParser {

    public Object parse(JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so either case gives a Java
        // null.
        return json.isNull("data") ? null : json.get("data");
    }

    /** The string at key, or null where the object has none. */
    protected static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
