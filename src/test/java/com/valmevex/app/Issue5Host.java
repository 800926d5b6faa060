package com.valmevex.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.valmevex.app.model.AppInfo;
import com.valmevex.app.parser.AppParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the download, update and manage tests: the device's games, what the server has and
 * recorded, and the app's static state cleared between tests.
 */
public class Issue5Host {

    /** Clears the update lists, the installed games and the screens registered with the receivers. */
    public static void reset() {
        Utils.tasksMap.clear();
        Utils.pendingMap.clear();
        Utils.ignoredUpdates.clear();
        Utils.finishedUpdates.clear();
        Utils.installedApps.clear();
        ACNReceiver.listeners.clear();
        UpdateReceiver.listeners.clear();
    }

    /** The system's broadcast that the package was added or removed, as ACNReceiver hears it. */
    public static void packageChanged(String action, String pkg) {
        new ACNReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** Installs a game (not a system app) on the device. */
    public static void install(String pkg, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1.0." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static byte[] getBytes(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private static JSONObject getJson(String url) throws Exception {
        return new JSONObject(new String(getBytes(url), "UTF-8"));
    }

    /** The server's app (its detail). */
    public static AppInfo app(int id) throws Exception {
        return (AppInfo) new AppParser().parse(getJson(ApiUrls.APP_DETAIL_URL + id));
    }

    /** The reports of the kind (install, uninstall, log, feedback) the server recorded. */
    public static JSONArray reports(String kind) throws Exception {
        return getJson(ApiUrls.HOST + "/api/reports?kind=" + kind).getJSONArray("data");
    }
}
