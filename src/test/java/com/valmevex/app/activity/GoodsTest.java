/*
 * Checks the goods exchange screen for three users in turn: logged out, short of points and with
 * enough points. Each check opens the goods link afresh through exchangeButton. The button's text
 * and state therefore reflect whoever AppHost logged in last.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.widget.Button;

import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;
import com.valmevex.app.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    @After
    public void freshServer() {
        AppHost.stopServer();
    }

    @Test
    public void goodsAreExchangedForPointsOnlyWhenLoggedInWithEnough() {
        AppHost.startServer();
        Button exchange = exchangeButton();
        assertEquals("登录后兑换", exchange.getText().toString());
        exchange.performClick();
        assertEquals(PhoneLoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // lisi is expected to have too few points for good 1, so the button is disabled and says
        // so.
        AppHost.login("lisi", "abc123");
        exchange = exchangeButton();
        assertEquals("积分不足", exchange.getText().toString());
        assertFalse(exchange.isEnabled());

        AppHost.login("zhangsan", "123456");
        exchange = exchangeButton();
        assertTrue(exchange.isEnabled());
        exchange.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        AppHost.settle();
        assertEquals("兑换成功，请注意查收", ShadowToast.getTextOfLatestToast());
        // zhangsan's balance after the exchange is expected to be 400, read from UserUtil's
        // current user.
        assertEquals(400, UserUtil.getUser().getPoints());
    }

    @Test
    public void earnPointsTasksAreListed() {
        // Runs with the server stopped by @Before; the task list must still show its first task.
        Activity tasks = AppHost.start(AppHost.intentFor("GetIntegralActivity"));
        assertTrue(AppHost.texts(tasks.getWindow().getDecorView()).contains("积分任务1"));
    }

    private static Button exchangeButton() {
        Activity goods = AppHost.start(AppHost.intentFor("valmevex://appstore/goods?id=1"));
        return (Button) goods.findViewById(R.id.bt_exchange);
    }
}
