/*
 * Writes the delete-after-install switch to the application's settings under the DELETE_APK key
 * each time the switch changes. The new state is stored as is, with no comparison to the old
 * value.
 */
package com.valmevex.app.activity;

import android.widget.CompoundButton;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.application.Settings;

/**
 * Keeps the settings switch "delete an APK once it is installed".
 */
public class DeletePkgCheckListener implements CompoundButton.OnCheckedChangeListener {

    public DeletePkgCheckListener(SettingActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MosApplication.getInstance().getSettings().put(Settings.DELETE_APK, isChecked);
    }
}
