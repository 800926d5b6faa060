/*
 * Reads and writes the app's boolean switches in the SharedPreferences given to the
 * package-private constructor. Each getter supplies its own default when the key is absent, and
 * putDefault lets the server's values fill only keys the user never set.
 */
package com.valmevex.app.application;

import android.content.SharedPreferences;

/**
 * The user's switches, kept in the app's preferences; the server's settings give the values of
 * those the user has not set.
 */
public class Settings {

    public static final String WIFI_PROMPT = "set_wifi_prompt";
    public static final String MOBILE_DATA = "set_mobile_data";
    public static final String AUTO_INSTALL = "set_auto_install";
    public static final String DELETE_APK = "set_delete_apk";

    private final SharedPreferences prefs;

    Settings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Ask before downloading off Wi-Fi. */
    public boolean isWifiPromptEnabled() {
        return prefs.getBoolean(WIFI_PROMPT, true);
    }

    /** Load pictures on mobile data. */
    public boolean isMobileDataEnabled() {
        return prefs.getBoolean(MOBILE_DATA, true);
    }

    /** Install a downloaded APK at once. */
    public boolean isAutoInstallEnabled() {
        return prefs.getBoolean(AUTO_INSTALL, true);
    }

    /** Delete the APK once it is installed. */
    public boolean isDeletePackageEnabled() {
        return prefs.getBoolean(DELETE_APK, false);
    }

    /**
     * Writes with commit, so the value is on disk before the call returns; the success flag commit
     * returns is dropped.
     */
    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    /** Sets the value only when the user has not set one. */
    public void putDefault(String key, boolean value) {
        // A key the user set to false still counts as present, so the server's value never
        // overrides it.
        if (!prefs.contains(key)) {
            put(key, value);
        }
    }
}
