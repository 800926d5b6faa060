/*
 * Continues InitService's start after device registration: it saves the id and the time, clears
 * the updating flag and issues the follow-up requests.
 */
package com.valmevex.app.service;

import com.valmevex.common.http.RequestCallback;

/**
 * Hears the device registration: keeps the server's device id and the time, then fetches the
 * start data, the app config and the settings.
 */
public class DeviceRequestCallback implements RequestCallback {

    private final InitService service;

    public DeviceRequestCallback(InitService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Object data) {
        // commit writes the preferences synchronously, before the follow-up requests start.
        service.prefs.edit().putString("deviceId", (String) data)
                .putLong("deviceInterval", System.currentTimeMillis()).commit();
        service.updating = false;
        service.startTask();
        service.requestAppConfig();
        service.requestSettings();
    }

    @Override
    public void onFailure(int code, String message) {
        // On failure only the flag is cleared, and no follow-up request is made.
        service.updating = false;
    }
}
