/*
 * Returns the data object unparsed, in the JSONObject form that SettingsCallback checks for; a
 * missing data object throws JSONException.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's settings for the app: the JSONObject of them (maxDownloads, wifiPrompt,
 * autoInstall, deleteApk, checkInterval).
 */
public class SettingsParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return json.getJSONObject("data");
    }
}
