/*
 * Drives login, registration, phone login, phone binding and password changes through the real
 * activities, against the ApiServer stub that @Before starts via AppHost. Helpers type into
 * EditTexts, click, and call AppHost.settle() after each click, so the request and its callback
 * finish before the test asserts. The tests then check toasts, UserUtil's current user, stored
 * preferences and broadcast intents. The login and register helpers are package-visible so other
 * tests in the package can reach a logged-in state the same way.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmevex.app.AppHost;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.UserAccount;
import com.valmevex.app.store.R;
import com.valmevex.app.tasks.TokenLoginTask;
import com.valmevex.app.util.UserUtil;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppHost.startServer();
    }

    @Test
    public void passwordLoginSavesUserAndNextStartLogsInByToken() {
        // A name made of one space counts as empty: the screen shows the enter-account toast
        // instead of logging in.
        LoginActivity login = login(" ", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        fill(login, "zhangsan", "wrong1");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Both failures leave the user logged out, so the login below is the only one that
        // succeeds.
        assertFalse(UserUtil.getUser().isLogin());

        fill(login, "zhangsan", "123456");
        assertTrue(login.isFinishing());
        assertTrue(UserUtil.getUser().isLogin());
        assertEquals("zhangsan", UserUtil.getUser().getUserName());
        // The id of the last logged-in user is stored under lastuser; zhangsan is expected to have
        // id 1 on the stub.
        assertEquals(1, MosApplication.getInstance().getPreferences().getInt("lastuser", 0));
        assertTrue(userChangedBroadcast());

        // the next start: the saved user comes back and its token logs in (MainFragmentActivity's form)
        String token = UserUtil.getUser().getToken();
        // Re-reading the stored user must give back the same token, which then logs in through
        // TokenLoginTask with nothing but that token.
        UserUtil.initUser();
        assertEquals(token, UserUtil.getUser().getToken());
        // A one-slot array lets the anonymous callback hand its result out, since a local it
        // captures must be effectively final.
        final UserAccount[] got = new UserAccount[1];
        TokenLoginTask task = new TokenLoginTask(RuntimeEnvironment.getApplication());
        task.addParam("token", token);
        task.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                got[0] = (UserAccount) obj;
            }
        });
        task.execute();
        // settle() lets the task's request and callback run; without it got[0] would still be null
        // here.
        AppHost.settle();
        assertEquals("zhangsan", got[0].getUserName());
    }

    @Test
    public void loginSpinnerOffersSavedAccountsNewestFirstAndLogsInByToken() {
        login("zhangsan", "123456");
        login("wangwu", "wang888");
        // Clears the token of the current user, wangwu, who logged in last.
        UserUtil.clearToken(UserUtil.getUser().getToken());

        LoginActivity login = (LoginActivity) AppHost.start(AppHost.intentFor("LoginActivity"));
        Spinner spinner = (Spinner) login.findViewById(R.id.sp_account);
        // Two saved accounts, the last one logged in listed first, and the password field starts
        // empty.
        assertEquals(2, spinner.getCount());
        assertEquals("wangwu", spinner.getItemAtPosition(0));
        assertEquals("zhangsan", spinner.getItemAtPosition(1));
        assertEquals("", text(login, R.id.et_password));

        spinner.setSelection(1);
        AppHost.settle();
        assertEquals("zhangsan", text(login, R.id.et_username));
        // Picking a saved account fills the placeholder fakepassword rather than the real
        // password, so the login that follows has to succeed by that account's token.
        assertEquals("fakepassword", text(login, R.id.et_password));
        login.findViewById(R.id.bt_login).performClick();
        AppHost.settle();
        assertTrue(UserUtil.getUser().isLogin());
        assertEquals("zhangsan", UserUtil.getUser().getUserName());
    }

    @Test
    public void phoneLoginRefusesWrongCodeAndTakesRight() {
        Activity phone = AppHost.start(AppHost.intentFor("PhoneLoginActivity"));
        type(phone, R.id.et_username, "13600000006");
        click(phone, R.id.tv_verify);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.findViewById(R.id.tv_verify).isClickable());
        // The code is read back from the stub server, which keeps the last code sent per phone
        // number.
        String code = server.getLastCode("13600000006");

        // Picks a code sure to differ from the real one: 222222 if the real code is 111111,
        // otherwise 111111.
        type(phone, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        click(phone, R.id.bt_login);
        assertEquals("验证码错误或已失效", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtil.getUser().isLogin());

        type(phone, R.id.et_code, code);
        click(phone, R.id.bt_login);
        assertTrue(UserUtil.getUser().isLogin());
        // Login type 1 is what a phone login is expected to record.
        assertEquals(1, UserUtil.getUser().getLoginType());
        assertEquals("13600000006", UserUtil.getUserByPhone("13600000006").getPhone());
        assertTrue(phone.isFinishing());
    }

    @Test
    public void registerLogsInAndUserCenterLeadsOnAndLogsOut() {
        // The two-letter name is below the four-character minimum named in the toast, so
        // registration is refused and the same screen is filled again below.
        Activity register = register("ab");
        assertEquals("账号须为4到20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        fill(register, "reg_user6", "secret6");
        assertTrue(register.isFinishing());
        assertTrue(UserUtil.getUser().isLogin());

        // The user center is started with an 8x8 bitmap under the logo extra.
        Intent intent = AppHost.intentFor("UserCenterActivity")
                .putExtra("logo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Activity center = AppHost.start(intent);
        assertTrue(AppHost.texts(center.getWindow().getDecorView())
                .containsAll(Arrays.asList("reg_user6", "未绑定手机", "积分：0")));
        click(center, R.id.tv_change_password);
        // Each click only records a started intent; nextStarted() takes them in order, so each
        // assertion checks the target of the click just before it.
        assertEquals(UpdatePassActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        click(center, R.id.tv_my_gift);
        assertEquals("valmevex://appstore/gift-packages/game?id=my", AppHost.nextStarted().getDataString());
        click(center, R.id.tv_invite);
        assertEquals("com.valmevex.app.activity.InviteFriendActivity", AppHost.nextStarted().getComponent().getClassName());

        click(center, R.id.bt_logout);
        assertFalse(UserUtil.getUser().isLogin());
        assertTrue(userChangedBroadcast());
        assertTrue(center.isFinishing());

        // Logging out kept the account on the stub, so the same name and password log in again.
        login("reg_user6", "secret6");
        assertTrue(UserUtil.getUser().isLogin());
    }

    @Test
    public void boundPhoneRetrievesPasswordAndChangeNeedsTheOldOne() {
        fill(register("bind_user6"), "bind_user6", "secret6");
        Activity bind = AppHost.start(AppHost.intentFor("PhoneBindActivity"));
        type(bind, R.id.et_username, "13600000016");
        click(bind, R.id.tv_verify);
        type(bind, R.id.et_authcode, server.getLastCode("13600000016"));
        click(bind, R.id.bt_login);
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13600000016", UserUtil.getUser().getPhone());
        UserUtil.clearToken(UserUtil.getUser().getToken());

        LoginActivity login = (LoginActivity) AppHost.start(AppHost.intentFor("LoginActivity"));
        click(login, R.id.tv_find_pwd);
        // next() returns the activity the previous click started: first the account check screen,
        // then the reset screen.
        Activity check = AppHost.next();
        type(check, R.id.et_username, "bind_user6");
        click(check, R.id.bt_login);
        Activity reset = AppHost.next();
        type(reset, R.id.et_newp, "newpass6");
        type(reset, R.id.et_repeatp, "newpass6");
        click(reset, R.id.iw_login_btn);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // The login screen opened before the reset is reused with the new password.
        fill(login, "bind_user6", "newpass6");
        assertTrue(UserUtil.getUser().isLogin());

        Activity change = AppHost.start(AppHost.intentFor("UpdatePassActivity"));
        // The first attempt gives the password from before the reset and must be refused; the
        // second gives the current one.
        changePassword(change, "secret6");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        changePassword(change, "newpass6");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }

    private static void changePassword(Activity change, String old) {
        type(change, R.id.et_oldp, old);
        type(change, R.id.et_newp, "third666");
        type(change, R.id.et_repeatp, "third666");
        click(change, R.id.bt_login);
    }

    /** Logs in through the login screen. */
    static LoginActivity login(String name, String password) {
        LoginActivity login = (LoginActivity) AppHost.start(AppHost.intentFor("LoginActivity"));
        fill(login, name, password);
        return login;
    }

    /** Registers through the register screen (a new user is logged in). */
    static Activity register(String name) {
        Activity register = AppHost.start(AppHost.intentFor("RegisterActivity"));
        fill(register, name, "secret6");
        return register;
    }

    /**
     * fill always types the name, then the password, and presses bt_login, so every screen passed
     * to it must have these three ids.
     */
    private static void fill(Activity activity, String name, String password) {
        type(activity, R.id.et_username, name);
        type(activity, R.id.et_password, password);
        click(activity, R.id.bt_login);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Every click is followed by settle(), so callers can assert on toasts and user state right
     * after it.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans every broadcast the application has sent so far, not only new ones, so a true result
     * can come from an earlier send in the same test.
     */
    private static boolean userChangedBroadcast() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("iw_user_changed".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
