/*
 * Static helpers that read the package manager and the telephony service of the given context.
 */
package com.valmevex.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Facts about this app and the device.
 */
public class SystemUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package manager has no record of this package.
            return "";
        }
    }

    public static String getAppName(Context context) {
        // String.valueOf turns the label, a CharSequence, into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /** The SIM's own number, or null where the device does not tell it. */
    public static String getNativePhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            // When the call lacks the permission it needs, the SecurityException is reported as
            // null, just like an unknown number.
            return null;
        }
    }
}
