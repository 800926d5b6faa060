/*
 * Writes the auto-install switch to the application's settings under the AUTO_INSTALL key each
 * time the switch changes. The new state is stored as is, with no comparison to the old value.
 */
package com.valmevex.app.activity;

import android.widget.CompoundButton;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.application.Settings;

/**
 * Keeps the settings switch "install downloaded APKs at once".
 */
public class AutoInstallCheckListener implements CompoundButton.OnCheckedChangeListener {

    public AutoInstallCheckListener(SettingActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MosApplication.getInstance().getSettings().put(Settings.AUTO_INSTALL, isChecked);
    }
}
