/*
 * Serializable holder of the current user's id and login type and of the user list. getUsers
 * returns the live list, so callers change it in place; it starts empty and no code here sets it
 * to null.
 */
package com.valmevex.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The users who logged in on this device, the last one first, and who is current.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private int loginType;
    private List<UserAccount> users = new ArrayList<UserAccount>();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public List<UserAccount> getUsers() {
        return users;
    }
}
