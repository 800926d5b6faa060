/*
 * Reads two response shapes under one key. parse tries data as an object first and returns the
 * contact values, and reads data as a list of apps only otherwise. readItems is static and
 * package-visible, and each item it builds comes from AppParser.readApp.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.AppItem;
import com.valmevex.app.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of apps (data an array): a List of AppItem. The app config (data an object, as
 * InitService asks for it): its contact values, an AppConfig.ContactInfo.
 */
public class AppListParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // optJSONObject gives null when data is an array, so an app list falls through to
        // readItems.
        JSONObject config = json.optJSONObject("data");
        if (config != null) {
            return new AppConfig.ContactInfo(text(config, "netAddress"), text(config, "weixin"),
                    text(config, "phone"));
        }
        return readItems(json.optJSONArray("data"));
    }

    static List<AppItem> readItems(JSONArray array) {
        List<AppItem> items = new ArrayList<AppItem>();
        // A missing data key, or one that is not an array, gives an empty list, never null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(new AppItem(AppParser.readApp(array.optJSONObject(i))));
            }
        }
        return items;
    }
}
