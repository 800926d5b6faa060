/*
 * Reads the settings JSONObject, with fallbacks for missing keys, and passes the values as
 * defaults to Settings; data that is not an object is ignored.
 */
package com.valmevex.app.service;

import android.text.TextUtils;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.application.Settings;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.common.http.RequestCallback;

import org.json.JSONObject;

/**
 * Hears the server's settings: they give the switches and the number of parallel downloads the
 * values the user has not chosen yet.
 */
public class SettingsCallback implements RequestCallback {

    public SettingsCallback(InitService service) {
    }

    @Override
    public void onSuccess(Object data) {
        if (!(data instanceof JSONObject)) {
            return;
        }
        JSONObject json = (JSONObject) data;
        Settings settings = MosApplication.getInstance().getSettings();
        // Fallbacks when a key is missing: wifiPrompt and autoInstall true, deleteApk false.
        settings.putDefault(Settings.WIFI_PROMPT, json.optBoolean("wifiPrompt", true));
        settings.putDefault(Settings.AUTO_INSTALL, json.optBoolean("autoInstall", true));
        settings.putDefault(Settings.DELETE_APK, json.optBoolean("deleteApk", false));
        // maxDownloads is clamped to 1 through 3 and saved as a string, so 5 becomes "3". A value
        // of 0, a missing key or a negative value skips this step, and so does any stored
        // max_task_num.
        int max = json.optInt("maxDownloads", 0);
        if (max > 0 && TextUtils.isEmpty(SharedPreManager.loadStringByTag("max_task_num"))) {
            SharedPreManager.saveStringByTag("max_task_num", String.valueOf(Math.max(1, Math.min(3, max))));
        }
    }

    @Override
    public void onFailure(int code, String message) {
    }
}
