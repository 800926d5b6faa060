/*
 * Each method does nothing while AppConfig.DEBUG is false, and otherwise logs the message at its
 * own level under the tag.
 */
package com.valmevex.common.util;

import android.util.Log;

import com.valmevex.app.util.AppConfig;

/**
 * Writes to the system log while AppConfig.DEBUG is on.
 */
public class Logger {

    public static void e(String tag, String msg) {
        if (AppConfig.DEBUG) {
            // String.valueOf turns a null message into the text null rather than passing null on
            // to Log.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
