/*
 * Holds one store user and their session, and is Serializable so the whole object can be written
 * out or passed along. Login state is derived, not stored: isLogin needs both a nonzero userId and
 * a non-empty token. copy duplicates the fields one by one; the strings are shared references, but
 * Java strings are immutable, so later setter calls on one object never affect the other.
 */
package com.valmevex.app.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A user of the store. loginType 0 is name and password, 1 is phone and code.
 */
public class UserAccount implements Serializable {

    /**
     * Changing this value makes Java serialization refuse instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * The name, nickname, phone and token strings start empty rather than null, while avatarUrl
     * and checksum start null.
     */
    private String userName = "";
    private String nickName = "";
    private String phone = "";
    private int loginType;
    private String token = "";
    private String avatarUrl;
    private int points;
    /** What the account check answers for a password reset; not kept with the saved accounts. */
    private String checksum;

    public boolean isLogin() {
        // TextUtils.isEmpty treats null and an empty string alike, so a token of either kind reads
        // as logged out, and a userId of 0 reads as logged out whatever the token.
        return userId != 0 && !TextUtils.isEmpty(token);
    }

    public UserAccount copy() {
        // checksum is not copied, so a copy's checksum is always null.
        UserAccount copy = new UserAccount();
        copy.userId = userId;
        copy.userName = userName;
        copy.nickName = nickName;
        copy.phone = phone;
        copy.loginType = loginType;
        copy.token = token;
        copy.avatarUrl = avatarUrl;
        copy.points = points;
        return copy;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
