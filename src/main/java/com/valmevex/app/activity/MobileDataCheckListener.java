/*
 * Writes the switch's new state to the application's Settings under MOBILE_DATA each time it is
 * toggled, so the value is stored at once with no separate save step.
 */
package com.valmevex.app.activity;

import android.widget.CompoundButton;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.application.Settings;

/**
 * Keeps the settings switch "load pictures on mobile data".
 */
public class MobileDataCheckListener implements CompoundButton.OnCheckedChangeListener {

    public MobileDataCheckListener(SettingActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MosApplication.getInstance().getSettings().put(Settings.MOBILE_DATA, isChecked);
    }
}
