package com.valmevex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.valmevex.app.AppHost;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.store.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OriginalDetailTest {

    @Before
    @After
    public void freshServer() {
        AppHost.stopServer();
    }

    @Test
    public void anArticleIsReadCollectedAndItsAppDownloaded() {
        OriginalDetailActivity article = open();
        List<String> texts = AppHost.texts(article.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("龙城传奇新手攻略：十分钟上手"));

        // Each tap toggles: the first adds one collect row and the second removes it.
        article.findViewById(R.id.ib_original_collect).performClick();
        assertEquals(1, DaoFactory.createCollectInfoDao().queryAll(RuntimeEnvironment.getApplication()).size());
        article.findViewById(R.id.ib_original_collect).performClick();
        assertEquals(0, DaoFactory.createCollectInfoDao().queryAll(RuntimeEnvironment.getApplication()).size());

        // Free space is registered so the download can start; a confirmation dialog may appear
        // first, so it is accepted only when showing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        article.findViewById(R.id.bt_gamestrategy_detail_status).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            prompt.findViewById(R.id.bt_dialog_ok).performClick();
        }
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // A second tap while the download runs only reports that it is downloading.
        article.findViewById(R.id.bt_gamestrategy_detail_status).performClick();
        assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anArticleIsSharedToWechatOnlyWhenItIsInstalled() {
        OriginalDetailActivity article = open();
        article.findViewById(R.id.bt_detail_share).performClick();
        ListView targets = null;
        // The share list sits in its own window, so every window view is searched for lv_share,
        // and the last match is kept.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.findViewById(R.id.lv_share) != null) {
                targets = (ListView) window.findViewById(R.id.lv_share);
            }
        }
        // ShareSDK.shares persists across tests, so the new record is found at this baseline
        // index.
        int shares = ShareSDK.shares.size();
        targets.performItemClick(null, 0, 0);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        AppHost.install("com.tencent.mm");
        targets.performItemClick(null, 0, 0);
        assertEquals(shares + 1, ShareSDK.shares.size());
        assertTrue(ShareSDK.shares.get(shares).get("text").toString().contains("龙城传奇新手攻略"));
    }

    @Test
    public void anArticleNotLoadedIsNotCollectedAndALinkWithoutItsIdCloses() {
        // With the server stopped, the article never loads, so the collect tap must store nothing;
        // a link with no id finishes the screen at once.
        Activity article = AppHost.start(AppHost.intentFor("valmevex://appstore/article?id=1"));
        article.findViewById(R.id.ib_original_collect).performClick();
        assertEquals(0, DaoFactory.createCollectInfoDao().queryAll(RuntimeEnvironment.getApplication()).size());
        assertTrue(AppHost.start(AppHost.intentFor("valmevex://appstore/article")).isFinishing());
    }

    private static OriginalDetailActivity open() {
        AppHost.startServer();
        return (OriginalDetailActivity) AppHost.start(AppHost.intentFor("valmevex://appstore/article?id=1"));
    }
}
