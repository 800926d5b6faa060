/*
 * Tells the two answers apart by the shape of data: an object is read as a VersionInfo, an array
 * as a list of update entries through UpdateParser.readUpdate, and anything else gives null.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.model.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The version check (data an object): a VersionInfo, or null when the app is up to date. The
 * update check of installed packages (data an array): a List of AppUpdateEntry.
 */
public class AppUpdateParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject version = json.optJSONObject("data");
        if (version != null) {
            VersionInfo info = new VersionInfo();
            info.setDescription(text(version, "updateContent"));
            info.name = text(version, "name");
            // optLong keeps sizes beyond the int range; name, size, url and fileName are fields
            // VersionInfo inherits from ApkDownloadInfo.
            info.size = version.optLong("size");
            info.url = text(version, "url");
            info.fileName = text(version, "fileName");
            return info;
        }
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            // A missing data key gives null here, while an empty array gives an empty list, so
            // callers must handle both.
            return null;
        }
        List<AppUpdateEntry> updates = new ArrayList<AppUpdateEntry>();
        for (int i = 0; i < array.length(); i++) {
            updates.add(UpdateParser.readUpdate(array.optJSONObject(i)));
        }
        return updates;
    }
}
