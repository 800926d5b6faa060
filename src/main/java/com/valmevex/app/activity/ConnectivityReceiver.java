/*
 * Receiver on the main activity. On each broadcast where NetUtils reports a network, it asks the
 * index tab to retry if it is empty and the original tab to reload if it was offline.
 */
package com.valmevex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmevex.common.http.NetUtils;

/**
 * When the network comes back, reloads the tabs that could not load.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final MainFragmentActivity activity;

    public ConnectivityReceiver(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while there is still no network are ignored.
        if (NetUtils.hasNetwork(context)) {
            activity.indexFragment.retryIfEmpty();
            activity.originalFragment.reloadIfOffline();
        }
    }
}
