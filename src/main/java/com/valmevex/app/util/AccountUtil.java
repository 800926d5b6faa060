/*
 * saveAccount overwrites the one object stored under KEY through SharedPreManager, and loadAccount
 * casts whatever that key holds back to Account.
 */
package com.valmevex.app.util;

import com.valmevex.app.model.Account;

/**
 * Keeps the saved accounts (the users who logged in here, the current one first).
 */
public class AccountUtil {

    private static final String KEY = "account";

    public static void saveAccount(Account account) {
        SharedPreManager.saveObject(account, KEY);
    }

    public static Account loadAccount() {
        return (Account) SharedPreManager.loadObject(KEY);
    }
}
