/*
 * Thread that deletes the top-level entries of the activity's own cache directory. It must be
 * started with start() to run off the calling thread.
 */
package com.valmevex.app.activity;

import java.io.File;

/**
 * Deletes the app's cached files off the main thread.
 */
public class ClearFilesTask extends Thread {
    private final MainFragmentActivity activity;

    public ClearFilesTask(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File[] files = activity.getCacheDir().listFiles();
        // A null listing, from a missing or unreadable directory, deletes nothing.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
