/*
 * Sends to TOKEN_LOGIN and lets LoginParser build the account from the reply; it adds no
 * parameters itself.
 */
package com.valmevex.app.tasks;

import android.content.Context;

import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.util.ApiUrls;

/**
 * Logs in again with a saved token; the callback gets the UserAccount.
 */
public class TokenLoginTask extends ApiTask {

    public TokenLoginTask(Context context) {
        super(context, ApiUrls.TOKEN_LOGIN, 1, new LoginParser());
    }
}
