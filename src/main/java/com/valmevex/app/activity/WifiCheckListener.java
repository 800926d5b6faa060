/*
 * Writes the switch's new checked state into the app-wide Settings under WIFI_PROMPT each time it
 * changes, so after a toggle the stored value matches the switch.
 */
package com.valmevex.app.activity;

import android.widget.CompoundButton;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.application.Settings;

/**
 * Keeps the settings switch "ask before downloading off Wi-Fi".
 */
public class WifiCheckListener implements CompoundButton.OnCheckedChangeListener {

    public WifiCheckListener(SettingActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MosApplication.getInstance().getSettings().put(Settings.WIFI_PROMPT, isChecked);
    }
}
