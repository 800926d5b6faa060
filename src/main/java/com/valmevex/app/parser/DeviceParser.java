/*
 * Takes deviceId from the data object; a missing data object throws JSONException, and a missing
 * id gives null.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device registration: the String id the server keeps the device under.
 */
public class DeviceParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return text(json.getJSONObject("data"), "deviceId");
    }
}
