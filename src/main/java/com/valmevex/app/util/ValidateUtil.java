/*
 * Each validate method runs its checks in a fixed order and stops at the first failure. It appends
 * only that one message from the string resources and returns false.
 */
package com.valmevex.app.util;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;

import java.util.regex.Pattern;

/**
 * Checks of what users type. A check that fails appends its message to the given buffer.
 */
public class ValidateUtil {

    /**
     * Every pattern is used with matches(), so the whole text must fit, leading and trailing
     * spaces included.
     */
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9_]{4,20}");
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,16}");
    /**
     * 11 digits, the first being 1.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    /**
     * 4 to 6 digits.
     */
    private static final Pattern AUTH_CODE = Pattern.compile("\\d{4,6}");

    public static boolean isEmpty(String text) {
        // Text of only whitespace counts as empty.
        return text == null || text.trim().length() == 0;
    }

    /** 4 to 20 letters, digits or underscores. */
    public static boolean isAccount(String name) {
        return name != null && ACCOUNT.matcher(name).matches();
    }

    /** 6 to 16 characters, no spaces. */
    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean loginValidate(String username, String password, StringBuffer msg) {
        // The username is only checked for presence here, not against isAccount.
        if (isEmpty(username)) {
            return fail(msg, R.string.please_input_username);
        }
        if (isEmpty(password)) {
            return fail(msg, R.string.please_input_password);
        }
        if (!isPassword(password)) {
            return fail(msg, R.string.password_format_error);
        }
        return true;
    }

    public static boolean passwordValidate(String oldPassword, String newPassword, String repeat, StringBuffer msg) {
        if (isEmpty(oldPassword)) {
            return fail(msg, R.string.please_input_old_password);
        }
        // Either blank field gives the same message.
        if (isEmpty(newPassword) || isEmpty(repeat)) {
            return fail(msg, R.string.please_input_new_password);
        }
        if (!isPassword(newPassword)) {
            return fail(msg, R.string.password_format_error);
        }
        if (!newPassword.equals(repeat)) {
            return fail(msg, R.string.passwords_not_same);
        }
        // Checked last, so old, new and repeat all "abc123" pass the format and match checks and
        // fail only here.
        if (newPassword.equals(oldPassword)) {
            return fail(msg, R.string.new_password_same_as_old);
        }
        return true;
    }

    public static boolean forgotPassword(String password, String repeat, StringBuffer msg) {
        // Only presence and equality are checked here, with no isPassword format check.
        if (isEmpty(password) || isEmpty(repeat)) {
            return fail(msg, R.string.please_input_new_password);
        }
        if (!password.equals(repeat)) {
            return fail(msg, R.string.passwords_not_same);
        }
        return true;
    }

    public static boolean verifyPhoneValidate(String phone, StringBuffer msg) {
        if (isEmpty(phone)) {
            return fail(msg, R.string.please_input_phone);
        }
        // isEmpty trims but this match does not, so a number with a leading space passes the first
        // check and fails here.
        if (!PHONE.matcher(phone).matches()) {
            return fail(msg, R.string.phone_format_error);
        }
        return true;
    }

    public static boolean verifyAuthCodeValidate(String code, StringBuffer msg) {
        if (isEmpty(code)) {
            return fail(msg, R.string.please_input_auth_code);
        }
        if (!AUTH_CODE.matcher(code).matches()) {
            return fail(msg, R.string.auth_code_format_error);
        }
        return true;
    }

    /**
     * Appends rather than replaces, so a reused buffer collects messages; it always returns false
     * so callers can return its result directly.
     */
    private static boolean fail(StringBuffer msg, int resId) {
        msg.append(MosApplication.getInstance().getString(resId));
        return false;
    }
}
