package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ShareSDK (a social share and sign-in service, not served by any registry). It
 * sends nothing: each share is recorded in {@link #shares} and reported to the platform's
 * listener; a platform's client is valid only when its app is installed on the device.
 */
public class ShareSDK {

    /** The shares made, each its params with "platform". */
    public static final List<HashMap<String, Object>> shares = new ArrayList<HashMap<String, Object>>();

    static Context context;

    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Ignored here, as is the read timeout; ShareSDK applies both to its network requests.
     */
    public static void setConnTimeout(int millis) {
    }

    public static void setReadTimeout(int millis) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(context, name);
    }

    public static Platform getPlatform(Context c, String name) {
        return new Platform(c.getApplicationContext(), name);
    }
}
