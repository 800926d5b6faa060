/*
 * Runs InitService's two start steps in order on whichever thread runs it: it loads the installed
 * app list, then starts the download service.
 */
package com.valmevex.app.service;

import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.util.Utils;

/**
 * InitService's start work off the main thread: the installed games into Utils.installedApps, the
 * download tasks into MosApplication's maps.
 */
public class InitTask implements Runnable {

    private final InitService service;

    public InitTask(InitService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Utils.loadInstalledApps(service);
        DownloadManager.startService(service);
    }
}
