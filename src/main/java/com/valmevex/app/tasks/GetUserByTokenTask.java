/*
 * Requests USER_BY_TOKEN and lets LoginParser build the account from the reply, passing 0 where
 * TokenLoginTask passes 1; it adds no parameters itself.
 */
package com.valmevex.app.tasks;

import android.content.Context;

import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.util.ApiUrls;

/**
 * Fetches the user of a saved token; the callback gets the UserAccount.
 */
public class GetUserByTokenTask extends ApiTask {

    public GetUserByTokenTask(Context context) {
        super(context, ApiUrls.USER_BY_TOKEN, 0, new LoginParser());
    }
}
