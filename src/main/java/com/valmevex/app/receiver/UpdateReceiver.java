/*
 * Relays the update_level extra, 0 when it is absent, to each listener in the static map.
 */
package com.valmevex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hears "action.update.app" and tells the registered screens the update level it carries.
 */
public class UpdateReceiver extends BroadcastReceiver {

    public static final String ACTION = "action.update.app";

    /**
     * Listeners are keyed by a string the caller chooses and kept in insertion order. The loop
     * copies the values to an array first, so listeners can unregister while they are being
     * notified.
     */
    public static final Map<String, UpdateListener> listeners = new LinkedHashMap<String, UpdateListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("update_level", 0);
        for (UpdateListener listener : listeners.values().toArray(new UpdateListener[0])) {
            listener.onUpdateChanged(level);
        }
    }
}
