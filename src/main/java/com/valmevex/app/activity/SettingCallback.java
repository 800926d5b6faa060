/*
 * Closes the settings screen's progress dialog on every outcome before it reports the version
 * check as a dialog or a toast.
 */
package com.valmevex.app.activity;

import android.widget.Toast;

import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the settings screen's version check: a newer version shows the update dialog, none a
 * toast that the app is up to date.
 */
public class SettingCallback extends HttpCallback {

    private final SettingActivity activity;

    public SettingCallback(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Nulls the field after dismissing, so a second call sees no dialog and does nothing.
     */
    private void hideProgress() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    @Override
    public void onSuccess(Object obj) {
        hideProgress();
        // Any result that is not an AppUpdateEntry, null included, counts as already up to date.
        if (obj instanceof AppUpdateEntry) {
            activity.showUpdateDialog((AppUpdateEntry) obj);
        } else {
            Toast.makeText(activity, R.string.already_latest, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        hideProgress();
        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
