/*
 * Reads the version check answer: an object in data becomes an AppUpdateEntry through readUpdate,
 * and data that is absent or not an object means there is no update.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.AppUpdateEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version check of this app: the newer version as an AppUpdateEntry, or null when the app is
 * up to date.
 */
public class UpdateParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        // optJSONObject gives null both for JSON null and for a missing data key, so null is
        // returned instead of an exception.
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : readUpdate(data);
    }

    static AppUpdateEntry readUpdate(JSONObject json) {
        AppUpdateEntry entry = new AppUpdateEntry();
        entry.setAppId(json.optInt("appId"));
        entry.setPackageName(text(json, "packageName"));
        entry.setName(text(json, "name"));
        entry.setVersionCode(json.optInt("versionCode"));
        entry.setVersionName(text(json, "versionName"));
        entry.setUpdateContent(text(json, "updateContent"));
        // Two keys are renamed here: url feeds downloadUrl, and size feeds fileSize, which optInt
        // reads as 0 when it is missing.
        entry.setDownloadUrl(text(json, "url"));
        entry.setFileSize(json.optInt("size"));
        entry.setFileName(text(json, "fileName"));
        entry.setMd5(text(json, "md5"));
        entry.setIconUrl(text(json, "iconUrl"));
        entry.setBigIconUrl(text(json, "bigIconUrl"));
        return entry;
    }
}
