package com.valmevex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.widget.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

    @Before
    public void start() {
        AppHost.startServer();
        AppHost.reset();
    }

    @Test
    public void aLinkShowsTheDetailScreenshotsFullScreenAndCollectChangesTheStarAndFavorites() {
        Activity detail = AppHost.start(AppHost.intentFor("valmevex://appstore/app?id=1"));
        // Expected texts for app 1 on the stub: name, download count, size, version and the
        // description heading.
        assertTrue(texts(detail).containsAll(Arrays.asList("龙城传奇", "(4571次下载)", "46.8 KB", "1.1.0", "游戏介绍")));

        ((ViewGroup) detail.findViewById(R.id.ll_shots)).getChildAt(1).performClick();
        Activity images = AppHost.next();
        ViewFlow flow = (ViewFlow) images.findViewById(R.id.viewflow);
        assertEquals(3, flow.getAdapter().getCount());
        assertEquals(1, flow.getCurrentItem());

        ImageButton collect = (ImageButton) detail.findViewById(R.id.ib_original_collect);
        collect.performClick();
        // The star's drawable is identified by the resource it was created from; each click flips
        // both the star and the app's place in favorites.
        assertEquals(R.drawable.btn_favorite_pressed, shadowOf(collect.getDrawable()).getCreatedFromResId());
        Activity favorites = AppHost.start(AppHost.intentFor("FavoriteFragmentActivity"));
        assertTrue(texts(favorites).contains("龙城传奇"));

        collect.performClick();
        assertEquals(R.drawable.btn_favorite_normal, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertFalse(texts(AppHost.start(AppHost.intentFor("FavoriteFragmentActivity"))).contains("龙城传奇"));
    }

    @Test
    public void aFavoriteOpensAndTheShareMenuSharesToAnInstalledWechatOrWeibo() {
        Activity detail = AppHost.start(AppHost.intentFor("valmevex://appstore/app?id=2"));
        detail.findViewById(R.id.ib_original_collect).performClick();
        Activity favorites = AppHost.start(AppHost.intentFor("FavoriteFragmentActivity"));
        ListView list = (ListView) favorites.findViewById(R.id.lv_list);
        // Tapping the first favorite opens its app by link rather than by class name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("valmevex://appstore/app?id=2", open.getDataString());

        detail.findViewById(R.id.bt_detail_share).performClick();
        ListView targets = (ListView) shareMenu().findViewById(R.id.lv_share);
        // Row 0 is WeChat; while the package is not installed the share is refused with a toast.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

        // Once AppHost.install registers the package, the same row shares, and the last entry
        // recorded by ShareSDK.shares names the platform.
        AppHost.install("com.tencent.mm", 1, "微信");
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Wechat", ShareSDK.shares.get(ShareSDK.shares.size() - 1).get("platform"));

        detail.findViewById(R.id.bt_detail_share).performClick();
        targets = (ListView) shareMenu().findViewById(R.id.lv_share);
        // Row 2's text is read from a view the adapter builds directly.
        assertTrue(AppHost.texts(targets.getAdapter().getView(2, null, targets)).contains("新浪微博"));
        // Counting shares first proves that the failed Weibo share recorded nothing and that the
        // next one lands at exactly that index.
        int shares = ShareSDK.shares.size();
        targets.performItemClick(targets.getChildAt(2), 2, 2);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(shares, ShareSDK.shares.size());
        AppHost.install("com.sina.weibo", 1, "微博");
        targets.performItemClick(targets.getChildAt(2), 2, 2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("SinaWeibo", ShareSDK.shares.get(shares).get("platform"));

        detail.findViewById(R.id.bt_detail_share).performClick();
        targets = (ListView) shareMenu().findViewById(R.id.lv_share);
        // Row 5 starts the QR screen with the store's QR URL as the qrcode extra; starting that
        // intent shows the heading as its first text.
        targets.performItemClick(targets.getChildAt(5), 5, 5);
        Intent qr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApiUrls.STORE_QRCODE_URL, qr.getStringExtra("qrcode"));
        assertEquals("二维码分享", AppHost.texts(AppHost.start(qr).getWindow().getDecorView()).get(0));
    }

    /**
     * The share menu is the latest PopupWindow of the application, so it is looked up again after
     * each press of the share button.
     */
    private static View shareMenu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}
