/*
 * Sends to PHONE_CODE with no parser, no parameters and no result handling of its own;
 * SendCodeTask uses the same endpoint.
 */
package com.valmevex.app.tasks;

import android.content.Context;

import com.valmevex.app.util.ApiUrls;

/**
 * Asks the server to send a login code to the phone (it prints it).
 */
public class GetAuthCodeTask extends ApiTask {

    public GetAuthCodeTask(Context context) {
        super(context, ApiUrls.PHONE_CODE, 1, null);
    }
}
