/*
 * Forwards a list result of the update check to InitService.refreshUpdateList; data that is not a
 * list, and any failure, do nothing.
 */
package com.valmevex.app.service;

import com.valmevex.common.http.RequestCallback;

import java.util.List;

/**
 * Hears the update check: the server's newer versions rebuild the update lists.
 */
public class AppUpdateCallback implements RequestCallback {

    private final InitService service;

    public AppUpdateCallback(InitService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Object data) {
        // The instanceof check also turns away a null result.
        if (data instanceof List) {
            service.refreshUpdateList((List) data);
        }
    }

    @Override
    public void onFailure(int code, String message) {
    }
}
