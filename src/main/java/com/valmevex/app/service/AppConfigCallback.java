/*
 * Stores the parsed app config in the static AppConfig.contactInfo when it has the ContactInfo
 * type; other data and failures leave the previous value in place.
 */
package com.valmevex.app.service;

import com.valmevex.app.util.AppConfig;
import com.valmevex.common.http.RequestCallback;

/**
 * Hears the app config: its contact values become AppConfig.contactInfo.
 */
public class AppConfigCallback implements RequestCallback {

    public AppConfigCallback(InitService service) {
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof AppConfig.ContactInfo) {
            AppConfig.contactInfo = (AppConfig.ContactInfo) data;
        }
    }

    @Override
    public void onFailure(int code, String message) {
    }
}
