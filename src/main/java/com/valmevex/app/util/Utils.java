/*
 * Static helpers plus shared static maps and a list of installed apps and update state, filled and
 * read from other classes. The methods cover device identity, opening this app's own links,
 * drawable conversion, package checks and launches, keeping installedApps in step with the device,
 * and clearing a finished download.
 */
package com.valmevex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.db.DownloadDao;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers shared by the screens and services.
 */
public class Utils {

    /** The updates to offer (InitService's check, less the ignored and handled ones), by package. */
    public static final Map<String, AppItem> tasksMap = new ConcurrentHashMap<String, AppItem>();
    /** Every update the server offers, by package. */
    public static final Map<String, AppItem> pendingMap = new ConcurrentHashMap<String, AppItem>();
    /** The updates the user ignores. */
    public static final List<AppItem> ignoredUpdates = new ArrayList<AppItem>();
    /** The updates downloaded, by package and new version code. */
    public static final Map<String, AppItem> finishedUpdates = new ConcurrentHashMap<String, AppItem>();
    /** The installed games (not system apps, not this app), by package. */
    public static final Map<String, AppItem> installedApps = new ConcurrentHashMap<String, AppItem>();

    /** The device's Android id, or a random one kept in the preferences where it has none. */
    public static String getDeviceId(Context context) {
        // ANDROID_ID can be null or empty on some devices, which leads to the fallback below.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharedPreManager.loadStringByTag("device_id");
            if (TextUtils.isEmpty(id)) {
                // A random UUID without dashes, 32 hex characters, saved under device_id so later
                // calls return the same value.
                id = java.util.UUID.randomUUID().toString().replace("-", "");
                SharedPreManager.saveStringByTag("device_id", id);
            }
        }
        return id;
    }

    /** Opens a valmevex:// link with this app's own screens; shows open_failed when none takes it. */
    public static void startInternalActivityByUri(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Restricting the intent to this package keeps other apps from answering the link.
            intent.setPackage(context.getPackageName());
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no screen of this app matching the link, shows open_failed
            // through the application context.
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.open_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap rather than drawing a new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shapes and colours report -1 as intrinsic size and createBitmap rejects sizes below 1,
        // so each side is at least 1 pixel.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its old bounds.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Whether the package is installed. */
    public static boolean checkPackage(Context context, String packageName) {
        // Null or empty names return false without asking the PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts an installed game. */
    public static void startApk(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity, and then nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Wall-clock milliseconds, which can jump when the device clock is changed.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /** Fills installedApps from the device. */
    public static void loadInstalledApps(Context context) {
        // Only adds or replaces entries; refreshInstalledApp is what drops a package that has
        // since gone.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // FLAG_SYSTEM excludes preinstalled apps, updated ones included, and the name check
            // excludes this app itself.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                installedApps.put(info.packageName, toAppItem(context, info));
            }
        }
    }

    /** Brings the package's entry of installedApps in step with the device. */
    public static void refreshInstalledApp(Context context, String packageName) {
        try {
            // A present package replaces its entry; NameNotFoundException means it is gone, so its
            // entry is removed.
            installedApps.put(packageName, toAppItem(context, context.getPackageManager().getPackageInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            installedApps.remove(packageName);
        }
    }

    private static AppItem toAppItem(Context context, PackageInfo info) {
        PackageManager pm = context.getPackageManager();
        AppInfo app = new AppInfo();
        app.setName(pm.getApplicationLabel(info.applicationInfo).toString());
        app.setPackageName(info.packageName);
        app.setVersionName(info.versionName);
        app.setVersionCode(info.versionCode);
        if (info.applicationInfo.sourceDir != null) {
            // Size is the length of the base APK at sourceDir, left unset when there is none.
            app.setSize((int) new File(info.applicationInfo.sourceDir).length());
        }
        AppItem item = new AppItem(app);
        item.setIcon(pm.getApplicationIcon(info.applicationInfo));
        return item;
    }

    /** Has the media scanner look at the download folder again. */
    public static void scanFile(Context context) {
        // Scans the download folder path, which getDownloadDir creates first if needed.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(FolderUtil.getDownloadDir())));
    }

    /** Deletes the downloaded APK of the package (just installed, at versionCode) and its task. */
    public static void delAPK(Context context, String packageName, int versionCode) {
        DownloadDao dao = DaoFactory.createDownloadDao();
        // Finds the task by package; with none, nothing is deleted.
        AppItem task = dao.getTaskInfoByPackage(context, packageName);
        if (task != null) {
            // The task's local path names both the APK file deleted here and the row passed to
            // deleteTaskByPackage.
            new File(task.getLocalPath()).delete();
            dao.deleteTaskByPackage(context, packageName, task.getLocalPath());
        }
    }
}
