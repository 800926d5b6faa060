/*
 * Sends to the same PHONE_CODE endpoint as GetAuthCodeTask, with no parser, no parameters and no
 * result handling of its own.
 */
package com.valmevex.app.tasks;

import android.content.Context;

import com.valmevex.app.util.ApiUrls;

/**
 * Asks the server to send a code for binding the phone (it prints it).
 */
public class SendCodeTask extends ApiTask {

    public SendCodeTask(Context context) {
        super(context, ApiUrls.PHONE_CODE, 1, null);
    }
}
