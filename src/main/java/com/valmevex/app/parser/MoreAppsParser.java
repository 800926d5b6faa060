/*
 * Reuses AppListParser.readItems on the data array, so later search pages yield the same AppItem
 * list as the apps on the first page.
 */
package com.valmevex.app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A further page of the apps a search found: a List of AppItem.
 */
public class MoreAppsParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return AppListParser.readItems(json.optJSONArray("data"));
    }
}
