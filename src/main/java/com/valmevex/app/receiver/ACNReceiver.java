/*
 * Handles package-change broadcasts in three steps: it refreshes the cached entry for that
 * package, notifies every registered AppChangeListener, then starts ACNService with the flag and
 * the package to report.
 */
package com.valmevex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmevex.app.service.ACNService;
import com.valmevex.app.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hears packages added and removed: updates Utils.installedApps, tells the screens registered in
 * listeners and has ACNService report the install (flag 3) or uninstall (flag 4) to the server.
 */
public class ACNReceiver extends BroadcastReceiver {

    /**
     * Screens register here under a string key. LinkedHashMap notifies them in registration order,
     * and a repeated key replaces the earlier listener.
     */
    public static final Map<String, AppChangeListener> listeners = new LinkedHashMap<String, AppChangeListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        // Any action other than ACTION_PACKAGE_ADDED counts as a removal and gives flag 4.
        boolean added = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        Utils.refreshInstalledApp(context, pkg);
        // Iterating over a copied array lets a listener remove itself from the map during the call
        // without a ConcurrentModificationException.
        for (AppChangeListener listener : listeners.values().toArray(new AppChangeListener[0])) {
            listener.onAppChanged(pkg);
        }
        Intent report = new Intent(context, ACNService.class);
        report.putExtra("flag", added ? 3 : 4);
        report.putExtra("pkg", pkg);
        context.startService(report);
    }
}
