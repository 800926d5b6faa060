/*
 * Reads data.id as an Integer; a missing data object or id gives 0, so the result is never null.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to an install or uninstall report: the Integer id the server recorded it under.
 */
public class AppPostParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        return Integer.valueOf(data == null ? 0 : data.optInt("id"));
    }
}
