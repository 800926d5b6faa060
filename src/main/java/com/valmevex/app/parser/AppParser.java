/*
 * Turns one app JSON object into an AppInfo. parse does this for the data object and returns null
 * when data is not an object. readApp is the shared reader the other parsers call, and it calls
 * itself for related apps, so their own related apps are read as well.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's detail: an AppInfo with its description, screenshots and related apps.
 */
public class AppParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : readApp(data);
    }

    static AppInfo readApp(JSONObject json) {
        AppInfo app = new AppInfo();
        // The opt getters fall back to 0, false or the given default when a key is missing or not
        // a number, so absent values read as defaults instead of throwing.
        app.setAppId(json.optInt("id"));
        app.setName(text(json, "name"));
        app.setPackageName(text(json, "packageName"));
        app.setVersionName(text(json, "versionName"));
        app.setVersionCode(json.optInt("versionCode"));
        app.setIconUrl(text(json, "iconUrl"));
        app.setBigIconUrl(text(json, "bigIconUrl"));
        app.setSize(json.optInt("size"));
        app.setUrl(text(json, "url"));
        app.setMd5(text(json, "md5"));
        app.setUpdateLog(text(json, "updateContent"));
        app.setGift(json.optBoolean("hasGift"));
        app.setCount(json.optInt("downloads"));
        // optDouble returns a double that is narrowed to float for AppInfo; a missing rating gives
        // 0.
        app.setRating((float) json.optDouble("rating", 0));
        app.setDescription(text(json, "description"));
        JSONArray shots = json.optJSONArray("screenshots");
        if (shots != null) {
            // Both arrays are filled at the same index, so medium image i and large image i are
            // the same screenshot.
            String[] medium = new String[shots.length()];
            String[] large = new String[shots.length()];
            for (int i = 0; i < shots.length(); i++) {
                JSONObject shot = shots.optJSONObject(i);
                medium[i] = text(shot, "medium");
                large[i] = text(shot, "large");
            }
            app.setMediumImages(medium);
            app.setLargeImages(large);
        }
        JSONArray related = json.optJSONArray("relatedApps");
        if (related != null) {
            for (int i = 0; i < related.length(); i++) {
                app.getRelatedApps().add(readApp(related.optJSONObject(i)));
            }
        }
        return app;
    }
}
