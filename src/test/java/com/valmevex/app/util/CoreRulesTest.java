/*
 * Checks three utilities: strings stored through SharedPreManager, ValidateUtil's input rules with
 * their messages, and the user list UserUtil keeps across a reload.
 */
package com.valmevex.app.util;

import android.content.Context;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void storedStringsAreEncryptedAndReadBack() {
        // The raw value in the history preferences differs from what was saved, yet loading
        // returns it, non-ASCII included. A tag never saved loads as an empty string.
        SharedPreManager.saveStringByTag("token", "abc-令牌");
        String raw = MosApplication.getInstance().getSharedPreferences("history", Context.MODE_PRIVATE)
                .getString("token", "");
        assertNotEquals("abc-令牌", raw);
        assertEquals("abc-令牌", SharedPreManager.loadStringByTag("token"));
        assertEquals("", SharedPreManager.loadStringByTag("missing"));
    }

    @Test
    public void validateUtilChecksAndMessages() {
        StringBuffer msg = new StringBuffer();
        // A blank account fails first with its own message, before the password is checked.
        assertFalse(ValidateUtil.loginValidate(" ", "secret1", msg));
        assertEquals("请输入账号", msg.toString());
        // The same buffer is reused, so it is emptied before each check whose message is compared.
        msg.setLength(0);
        assertFalse(ValidateUtil.loginValidate("player", "123", msg));
        assertEquals("密码须为6到16位非空白字符", msg.toString());
        assertTrue(ValidateUtil.loginValidate("player", "secret1", new StringBuffer()));

        msg.setLength(0);
        assertFalse(ValidateUtil.passwordValidate("secret1", "secret2", "secret3", msg));
        assertEquals("两次输入的密码不一致", msg.toString());
        // A new password equal to the old one fails even when both entries match. Differing old
        // and new with matching entries pass.
        assertFalse(ValidateUtil.passwordValidate("secret1", "secret1", "secret1", new StringBuffer()));
        assertTrue(ValidateUtil.passwordValidate("secret1", "secret2", "secret2", new StringBuffer()));
        assertFalse(ValidateUtil.forgotPassword("secret1", "secret2", new StringBuffer()));

        assertTrue(ValidateUtil.verifyPhoneValidate("13800138000", new StringBuffer()));
        msg.setLength(0);
        // Ten digits starting with 2 fail, while the eleven-digit 13800138000 passes.
        assertFalse(ValidateUtil.verifyPhoneValidate("2380013800", msg));
        assertEquals("手机号格式不正确", msg.toString());
        assertTrue(ValidateUtil.verifyAuthCodeValidate("4821", new StringBuffer()));
        // The code must be all digits: 48a1 fails where 4821 passes.
        assertFalse(ValidateUtil.verifyAuthCodeValidate("48a1", new StringBuffer()));

        assertTrue(ValidateUtil.isAccount("player_1"));
        assertFalse(ValidateUtil.isAccount("ab"));
        assertFalse(ValidateUtil.isPassword("has space"));
    }

    @Test
    public void savedUserComesFirstAndIsCurrentAfterRestart() {
        UserUtil.initUser();
        // With nothing saved yet, clearing token t7 returns false.
        assertFalse(UserUtil.clearToken("t7"));
        login(7, "alice", "t7");
        login(9, "bob", "t9");
        // Logging alice in again with a new token replaces her entry instead of adding one, and
        // puts her ahead of bob.
        login(7, "alice", "t7b");

        // A second initUser reloads from storage as a restart would. The last user saved becomes
        // current.
        UserUtil.initUser();
        assertEquals(7, UserUtil.getUser().getUserId());
        assertEquals("t7b", UserUtil.getUser().getToken());
        assertEquals(2, UserUtil.getUserListByUserLogin().size());
        assertEquals("alice", ((UserAccount) UserUtil.getUserListByUserLogin().get(0)).getUserName());
        assertEquals("bob", UserUtil.getUserByName("bob").getUserName());
    }

    /**
     * Edits the current user in place and saves it, as a login does.
     */
    private static void login(int id, String name, String token) {
        UserAccount user = UserUtil.getUser();
        user.setUserId(id);
        user.setUserName(name);
        user.setToken(token);
        UserUtil.saveUser();
    }
}
