/*
 * Runs one update check synchronously on the calling thread: it refreshes the installed list,
 * builds its JSON and posts it with AppUpdateParser, handing the outcome to the service's
 * appCallback.
 */
package com.valmevex.app.service;

import com.valmevex.app.parser.AppUpdateParser;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.HttpRequestTask;
import com.valmevex.common.http.RequestParams;

/**
 * The update check: posts the installed games (package and version code) to the server; the
 * newer versions go to AppUpdateCallback. Sends nothing when no game is installed.
 */
public class UpdateCheckRunnable implements Runnable {

    private final InitService service;

    public UpdateCheckRunnable(InitService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // running stays true for the whole check and is reset after the request, including when
        // the body is null and nothing is sent.
        service.running = true;
        Utils.loadInstalledApps(service);
        String body = InitService.buildInstalledAppsJson();
        if (body != null) {
            RequestParams task = new RequestParams();
            task.context = service.getApplicationContext();
            task.deviceId = Utils.getDeviceId(service);
            task.url = ApiUrls.UPDATE_CHECK;
            task.body = body;
            task.method = 2;
            task.parser = new AppUpdateParser();
            // HttpRequestTask.run is called directly rather than submitted to a pool, so the
            // request finishes before running is cleared.
            new HttpRequestTask(service, task, service.appCallback).run();
        }
        service.running = false;
    }
}
