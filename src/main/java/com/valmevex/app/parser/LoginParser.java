/*
 * Maps the data object of any account answer onto one UserAccount, so the same parser serves every
 * account call.
 */
package com.valmevex.app.parser;

import com.valmevex.app.model.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user of a login, register, token, password, phone-bind or account-check answer: a
 * UserAccount (the account check gives no token but the checksum for the password reset).
 */
public class LoginParser extends ResponseParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        UserAccount user = new UserAccount();
        user.setUserId(data.optInt("userId"));
        // Unlike text, optString never gives null: a missing key becomes an empty string, so
        // userName, nickName, phone and token are always set to some string.
        user.setUserName(data.optString("userName"));
        user.setNickName(data.optString("nickName"));
        user.setPhone(data.optString("phone"));
        user.setToken(data.optString("token"));
        user.setAvatarUrl(text(data, "avatarUrl"));
        user.setPoints(data.optInt("points"));
        user.setLoginType(data.optInt("loginType"));
        user.setChecksum(text(data, "checksum"));
        return user;
    }
}
