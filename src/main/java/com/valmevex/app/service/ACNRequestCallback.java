/*
 * Only logs the result of an install or uninstall report under the ACNService tag: success with
 * the parsed data, failure with its code and message.
 */
package com.valmevex.app.service;

import com.valmevex.common.http.RequestCallback;
import com.valmevex.common.util.Logger;

/**
 * Hears the server's answer to an install or uninstall report.
 */
public class ACNRequestCallback implements RequestCallback {

    public ACNRequestCallback(ACNService service) {
    }

    @Override
    public void onSuccess(Object data) {
        Logger.i("ACNService", "reported as " + data);
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.e("ACNService", "report failed " + code + " " + message);
    }
}
