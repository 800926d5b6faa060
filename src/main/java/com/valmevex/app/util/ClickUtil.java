/*
 * Compares each call's elapsed-realtime clock with the previous call's, a single timestamp shared
 * app-wide and guarded by the class lock.
 */
package com.valmevex.app.util;

import android.os.SystemClock;

/**
 * Tells a second tap that follows the last one too closely.
 */
public class ClickUtil {

    private static final long INTERVAL = 800;
    /**
     * Starting at -INTERVAL makes the first call never fast, since elapsedRealtime is at least 0
     * and 0 - (-800) is not below 800.
     */
    private static long lastClick = -INTERVAL;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < INTERVAL;
        // Updated on every call, fast or not: taps at 1000, 1500 and 2000 ms are all fast after
        // the first.
        lastClick = now;
        return fast;
    }
}
