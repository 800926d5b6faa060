/*
 * Filter for a file walk that keeps every directory, so the walk can descend into it, and every
 * file whose name ends in .apk.
 */
package com.valmevex.app.activity;

import java.io.File;
import java.io.FileFilter;

/**
 * What the package screen's scan visits: folders and .apk files.
 */
public class ApkFileFilter implements FileFilter {

    public ApkFileFilter(PackageMgtActivity activity) {
    }

    @Override
    public boolean accept(File file) {
        // Lower-casing the name first keeps APP.APK and app.Apk as well.
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".apk");
    }
}
