/*
 * Matches each finished system download against the id stored in the update preferences and
 * installs only that one.
 */
package com.valmevex.app.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Hears the system's finished downloads and installs this app's new version when the download is
 * the one kept in the "update" preferences.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both sides default to -1, so the id != -1 check keeps a broadcast without an id from
        // matching a missing stored id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences update = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        if (id != -1 && id == update.getLong("id", -1)) {
            com.valmevex.app.download.DownloadManager.install(context, update.getString("path", null));
        }
    }
}
