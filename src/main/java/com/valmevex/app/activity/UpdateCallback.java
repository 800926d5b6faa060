/*
 * Reports the result of MainFragmentActivity's version check; errors are not overridden here.
 */
package com.valmevex.app.activity;

import com.valmevex.app.model.AppUpdateEntry;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the version check: offers a newer version of the app.
 */
public class UpdateCallback extends HttpCallback {
    private final MainFragmentActivity activity;

    public UpdateCallback(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        // A null result means there is no newer version, and nothing is shown.
        if (obj != null) {
            activity.showUpdateDialog((AppUpdateEntry) obj);
        }
    }
}
