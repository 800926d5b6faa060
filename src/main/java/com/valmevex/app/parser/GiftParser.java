/*
 * Returns the code string from the data object of a gift pick answer, or null when it has no code.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picking a gift package: the String exchange code the user got.
 */
public class GiftParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return text(json.getJSONObject("data"), "code");
    }
}
