/*
 * Drives the invite screen under Robolectric through three account states. Logged out, it shows
 * the login panel. Logged in as lisi, it offers phone binding, which opens PhoneBindActivity.
 * Logged in as zhangsan, it shows the code VX100001 and records shares with ShareSDK only once the
 * WeChat package is installed. The second test opens the screen before logging in and expects the
 * retry panel, whose refresh loads the code. freshServer stops the server before and after every
 * test, so each test starts the server itself.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.widget.TextView;

import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Running on both sides of each test keeps a server from one test from leaking into the next.
     */
    @Before
    @After
    public void freshServer() {
        AppHost.stopServer();
    }

    @Test
    public void inviteShowsTheCodeAsksForAPhoneAndSharesWhenWechatIsInstalled() {
        AppHost.startServer();
        assertTrue(invite().findViewById(R.id.ll_login).isShown());

        AppHost.login("lisi", "abc123");
        Activity invite = invite();
        assertTrue(invite.findViewById(R.id.ll_band).isShown());
        invite.findViewById(R.id.bt_band).performClick();
        assertEquals(PhoneBindActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        AppHost.login("zhangsan", "123456");
        invite = invite();
        assertEquals("VX100001", ((TextView) invite.findViewById(R.id.tv_mycode)).getText().toString());
        // ShareSDK.shares keeps growing across tests, so counts are checked against this baseline
        // rather than zero.
        int shares = ShareSDK.shares.size();
        invite.findViewById(R.id.ll_share_to_wechat).performClick();
        // Without the WeChat package, the tap only raises the not-installed toast and adds no
        // share record.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(shares, ShareSDK.shares.size());

        // After the install, the two taps each add one record: index shares is the friend share
        // and shares + 1 is the moment share.
        AppHost.install("com.tencent.mm");
        invite.findViewById(R.id.ll_share_to_wechat).performClick();
        invite.findViewById(R.id.ll_share_to_moment).performClick();
        assertEquals(shares + 2, ShareSDK.shares.size());
        Map<String, Object> moment = ShareSDK.shares.get(shares + 1);
        assertEquals("WechatMoments", moment.get("platform"));
        assertTrue(ShareSDK.shares.get(shares).get("text").toString().contains("VX100001"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginAfterOpeningShowsTheRetryPanelThatLoadsTheCode() {
        AppHost.startServer();
        ActivityController<InviteFriendActivity> controller = Robolectric.buildActivity(InviteFriendActivity.class).setup();
        AppHost.login("zhangsan", "123456");
        // The pause/resume after the login is expected to surface the net status panel, not the
        // code; only the refresh tap followed by settle loads it.
        controller.pause().resume();
        Activity invite = controller.get();
        assertTrue(invite.findViewById(R.id.ll_net_status_panel).isShown());
        invite.findViewById(R.id.bt_refresh).performClick();
        AppHost.settle();
        assertEquals("VX100001", ((TextView) invite.findViewById(R.id.tv_mycode)).getText().toString());
    }

    /**
     * Starts a new invite screen on every call, so each account state is checked on a fresh
     * instance.
     */
    private static Activity invite() {
        return AppHost.start(AppHost.intentFor("InviteFriendActivity"));
    }
}
