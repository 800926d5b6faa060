/*
 * Drives the search screen against the server AppHost.startServer brings up. An empty query only
 * raises a toast. Typing fills a suggestion list, and tapping a row copies its title into the box.
 * Pressing search then hides the suggestions and shows a pull-to-refresh list of apps and
 * articles.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.AppHost;
import com.valmevex.app.model.ListItem;
import com.valmevex.app.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valmevex.app.activity.MainScreenTest.rows;
import static com.valmevex.app.activity.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchSuggestsFindsPagesAndAsksForAKeyword() {
        AppHost.startServer();
        // The main screen's search box opens the search activity, and AppHost.next() hands back
        // that newly started activity.
        MainScreenTest.startMain().findViewById(R.id.et_value).performClick();
        Activity search = AppHost.next();
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_value)).setText("传奇");
        // The settle lets the suggestion lookup for the typed text finish before the list is read.
        AppHost.settle();
        ListView suggestions = (ListView) search.findViewById(R.id.lv_suggestion);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("龙城传奇", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);
        AppHost.settle();
        assertEquals("龙城传奇", ((EditText) search.findViewById(R.id.et_value)).getText().toString());

        ((EditText) search.findViewById(R.id.et_value)).setText("传奇");
        search.findViewById(R.id.iv_search).performClick();
        AppHost.passTime(500);
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.lv_result);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, suggestions.getVisibility());
        // apps header, 20 apps, "more apps", articles header, 7 articles
        assertEquals(1 + 20 + 1 + 1 + 7, rows(results));
        // The header row carries font markup, so only its start is compared; 22 is the app total,
        // two more than the 20 rows shown.
        assertTrue(item(results, 0).getTitle().startsWith("软件/游戏<font color=#999999>(22)"));
        tap(results, 1);
        assertEquals("valmevex://appstore/app?id=1", AppHost.nextStarted().getDataString());
        // Row 21 is the one after the header and the 20 apps. Tapping it and settling leaves only
        // the apps header and all 22 apps.
        assertEquals("更多软件/游戏结果", item(results, 21).getButtonText());
        tap(results, 21);
        AppHost.settle();
        assertEquals(1 + 22, rows(results));
    }

    /**
     * Rows are counted past the list's header views, so row 0 is the first adapter item of the
     * results and not the pull-to-refresh header.
     */
    private static ListItem item(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        return (ListItem) view.getAdapter().getItem(view.getHeaderViewsCount() + row);
    }
}
