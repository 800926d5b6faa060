/*
 * Checks gift lists, gift details and the my-gifts list with the stub server stopped around each
 * test. The first test takes a gift row's button through three states in order. First comes a
 * dialog offering the game while it is not installed, then a login screen while nobody is logged
 * in, then a code copied to the clipboard. AppHost.passTime(1000) spaces the taps apart in time.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

    @Before
    @After
    public void freshServer() {
        AppHost.stopServer();
    }

    @Test
    public void pickingAGiftOffersTheGameThenLoginThenGivesItsCode() {
        AppHost.startServer();
        Activity list = AppHost.start(AppHost.intentFor("valmevex://appstore/gift-packages/game?id=1"));
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // past any tap of earlier tests
        button(list, "龙城传奇新手礼包").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        // The dialog's OK opens the detail link of the game, app 1.
        assertEquals("valmevex://appstore/app?id=1", AppHost.nextStarted().getDataString());

        AppHost.install("com.valmevex.demo.game1");
        AppHost.passTime(1000);
        button(list, "龙城传奇新手礼包").performClick();
        assertEquals("登录后才能领取礼包", ShadowToast.getTextOfLatestToast());
        assertEquals(PhoneLoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        AppHost.login("zhangsan", "123456");
        AppHost.passTime(1000);
        button(list, "龙城传奇新手礼包").performClick();
        AppHost.settle();
        // The code comes from the stub; once it is taken, both the row's button and the same
        // gift's detail screen read 使用.
        assertEquals("兑换码：LC-NEW-0002，已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LC-NEW-0002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("使用", button(list, "龙城传奇新手礼包").getText().toString());

        AppHost.passTime(1000);
        button(list, "龙城传奇至尊礼包").performClick();
        // The top-tier gift has no codes left on the stub.
        assertEquals("礼包已被领完", ShadowToast.getTextOfLatestToast());

        Activity detail = AppHost.start(AppHost.intentFor("valmevex://appstore/gift-package?id=1"));
        assertEquals("使用", ((Button) detail.findViewById(R.id.bt_get)).getText().toString());
    }

    @Test
    public void myGiftsAskForLoginAndRetry() {
        AppHost.startServer();
        Activity mine = AppHost.start(AppHost.intentFor("valmevex://appstore/gift-packages/game?id=my"));
        View panel = mine.findViewById(R.id.ll_net_status_panel);
        // Nobody is logged in, so my gifts fail to load and the status panel shows until the retry
        // after login.
        assertTrue(panel.isShown());
        AppHost.login("zhangsan", "123456");
        mine.findViewById(R.id.bt_refresh).performClick();
        AppHost.settle();
        assertTrue(!panel.isShown());
    }

    @Test
    public void aGiftListReloadsOnceAfterLogin() {
        AppHost.startServer();
        // An ActivityController keeps hold of the activity so the test can pause and resume it.
        ActivityController<GiftPkgListActivity> controller = Robolectric.buildActivity(GiftPkgListActivity.class,
                AppHost.intentFor("valmevex://appstore/gift-packages/game?id=1")).setup();
        AppHost.settle();
        AppHost.login("zhangsan", "123456");
        // The first resume after login reloads the list. The second, after a page was pulled up,
        // must not reload again, so two gifts remain at the end.
        controller.pause().resume();
        AppHost.settle();
        controller.get().onPullUpToRefresh(null);
        AppHost.settle();
        controller.pause().resume();
        AppHost.settle();
        assertEquals(2, controller.get().items.size());
    }

    /**
     * Searches only the laid-out children of the list, so a row scrolled out of view fails as not
     * shown.
     */
    private static Button button(Activity activity, String name) {
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.lv)).getRefreshableView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return (Button) rows.getChildAt(i).findViewById(R.id.bt_get);
            }
        }
        throw new AssertionError(name + " not shown");
    }
}
