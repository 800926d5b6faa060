package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's analytics service (not served by any registry). The real one sends page
 * and pause/resume events to a remote host; this one sends nothing and keeps nothing.
 */
public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
