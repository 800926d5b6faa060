/*
 * Confirm handler of the clear-cache dialog. It drops the image loader's memory and disk caches
 * and deletes the entries at the top of FolderUtil's cache directory. It then recomputes the size
 * text on the settings screen.
 */
package com.valmevex.app.activity;

import android.app.Dialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.util.FolderUtil;
import com.valmevex.app.widget.DialogUtils;

import java.io.File;

/**
 * The answer to "clear the cache?": empties the image cache and the app's cache folder and shows
 * the new size.
 */
public class ClearCacheListener implements DialogUtils.ButtonListener {

    private final SettingActivity activity;

    public ClearCacheListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        File[] files = FolderUtil.getCacheDir().listFiles();
        // listFiles returns null when the directory is missing or unreadable, and in that case the
        // deletion is skipped.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // The size is read again after deleting, so the label shows what is left.
        activity.mCacheSizeText.setText(activity.getCacheSizeText());
    }

    @Override
    public void onCancel(Dialog dialog) {
    }
}
