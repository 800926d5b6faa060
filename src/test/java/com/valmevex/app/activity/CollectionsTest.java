/*
 * Checks collection and topic lists fed by the stub server, and the retry panel shown when the
 * server is down. The server is stopped both before and after each test, so a test starts offline
 * and starts the server itself once it wants data. Lists are reached through the
 * PullToRefreshListView's inner ListView. Clicks that open links are read from the next intent the
 * application started.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;
import com.valmevex.app.widget.IwTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Before
    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void aCollectionShowsItsBannerAndPagesOfApps() {
        AppHost.startServer();
        Activity list = AppHost.start(AppHost.intentFor("CollectionListActivity"));
        rows(list, R.id.lv).performItemClick(null, 1, 0);
        GameCollectionActivity collection = (GameCollectionActivity) AppHost.next();
        List<String> texts = AppHost.texts(collection.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("暑期传奇合集"));
        // A page holds 20 apps and this collection has 22, so pulling up loads the rest and the
        // list grows to 22.
        assertEquals(20, collection.items.size());
        collection.onPullUpToRefresh(null);
        AppHost.settle();
        assertEquals(22, collection.items.size());
        ListView apps = rows(collection, R.id.lv_collection);
        apps.performItemClick(null, 1, 0);
        // Position 1 links to an event and position 2 to an app, so one list mixes both kinds of
        // link.
        assertEquals("valmevex://appstore/event?id=1", nextLink());
        apps.performItemClick(null, 2, 0);
        assertEquals("valmevex://appstore/app?id=1", nextLink());
        View banner = collection.findViewById(R.id.iv_banner_img);
        // Checks that the banner's container is not shorter than the height the banner's layout
        // params ask for.
        assertTrue(((View) banner.getParent()).getHeight() >= banner.getLayoutParams().height);

        // a failed page, then the retry button loads the first page again in place of the list
        AppHost.stopServer();
        collection.onPullUpToRefresh(null);
        AppHost.settle();
        AppHost.startServer();
        collection.findViewById(R.id.bt_refresh).performClick();
        AppHost.settle();
        // Back to 20: the retry replaced the 22 rows with the first page instead of appending to
        // them.
        assertEquals(20, collection.items.size());
    }

    @Test
    public void aTopicFromItsLinkShowsItsBannerAndAppsAndOpensAnApp() {
        AppHost.startServer();
        Activity topic = AppHost.start(AppHost.intentFor("valmevex://appstore/special?id=1"));
        assertTrue(topic instanceof GameSpecialActivity);
        List<String> texts = AppHost.texts(topic.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("暑期传奇合集") && texts.contains("龙城传奇"));
        IwTitleBar bar = (IwTitleBar) topic.findViewById(R.id.iw_title_panel);
        // The back button's visibility is set through IwTitleBar and checked with isShown on the
        // button itself.
        bar.setBackVisible(false);
        assertFalse(topic.findViewById(R.id.iw_title_back_btn).isShown());
        bar.setBackVisible(true);
        assertTrue(topic.findViewById(R.id.iw_title_back_btn).isShown());
        rows(topic, R.id.special_listview).performItemClick(null, 2, 0);
        assertEquals("valmevex://appstore/app?id=1", nextLink());
    }

    @Test
    public void listsRetryAfterAFailureAndSayWhenTheEndIsReached() {
        CollectionListActivity list =
                (CollectionListActivity) AppHost.start(AppHost.intentFor("CollectionListActivity"));
        // No server is running yet, so the first load fails and the status panel is visible.
        View panel = list.findViewById(R.id.ll_net_status_panel);
        assertTrue(panel.isShown());
        AppHost.startServer();
        list.findViewById(R.id.bt_refresh).performClick();
        AppHost.settle();
        assertFalse(panel.isShown());
        assertEquals(3, list.items.size());
        list.onPullUpToRefresh(null);
        AppHost.settle();
        // Three collections fill less than a page, so pulling up adds nothing and shows the
        // end-of-list toast.
        assertEquals(3, list.items.size());
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
    }

    private static ListView rows(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static String nextLink() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }
}
