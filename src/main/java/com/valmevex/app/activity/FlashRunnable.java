/*
 * Decides where the splash screen goes: on a new version it records the current version name and
 * opens the guide, otherwise it opens the main screen. Either way the splash closes.
 */
package com.valmevex.app.activity;

import android.content.Intent;

import com.valmevex.app.util.PrefKeys;
import com.valmevex.app.util.SharedPreManager;
import com.valmevex.common.util.SystemUtils;

/**
 * Leaves the splash: the guide on a new version (storing that version), else the main screen.
 */
public class FlashRunnable implements Runnable {
    private final FlashActivity activity;

    public FlashRunnable(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Class<?> next = MainFragmentActivity.class;
        // The version is saved before leaving, so the next launch sees no new version and goes
        // straight to the main screen.
        if (activity.isNewVersion()) {
            SharedPreManager.saveStringByTag(PrefKeys.LAST_VERSION,
                    SystemUtils.getVersionName(activity));
            next = FlashStartActivity.class;
        }
        activity.startActivity(new Intent(activity, next));
        // Closing the splash keeps Back from returning to it.
        activity.finish();
    }
}
