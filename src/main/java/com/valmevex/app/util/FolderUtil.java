/*
 * Builds the download folder under the external storage root, creating it on demand. It also picks
 * a cache folder with an internal fallback and measures folder sizes and free space.
 */
package com.valmevex.app.util;

import android.os.Environment;
import android.os.StatFs;

import com.valmevex.app.application.MosApplication;

import java.io.File;

/**
 * Where the app keeps its downloads and cache on external storage.
 */
public class FolderUtil {

    private static final String DOWNLOAD_PATH = "valmevex/download";

    /** The download folder relative to the external storage root. */
    public static String getDownloadPath() {
        return DOWNLOAD_PATH;
    }

    public static File getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_PATH);
        // The folder is returned whether or not mkdirs succeeds; mkdirs does nothing when it
        // already exists.
        dir.mkdirs();
        return dir;
    }

    public static File getCacheDir() {
        File dir = MosApplication.getInstance().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache folder is used then.
        return dir != null ? dir : MosApplication.getInstance().getCacheDir();
    }

    /** Bytes of a file, or of all the files under a folder. */
    public static long getSize(File file) {
        // listFiles is null for a plain file or a missing path, so those count as file.length(),
        // which is 0 when missing; folders recurse.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /** Free bytes on external storage. */
    public static long getSDAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
