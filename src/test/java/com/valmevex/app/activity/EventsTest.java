/*
 * Checks the event list and event detail screens against the stub server, which is stopped before
 * and after each test. The first test runs with the server up and follows list row, detail and
 * take button to the gift link. The second opens a detail by link while offline and retries after
 * starting the server. It then expects the ended event's button to start nothing.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.AppHost;
import com.valmevex.app.store.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void eventListOpensDetailWhoseTakeButtonOpensTheLink() {
        AppHost.startServer();
        Activity list = AppHost.start(AppHost.intentFor("EventListActivity"));
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("新手礼包限时领取"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv)).getRefreshableView();
        rows.performItemClick(null, 1, 0);
        Activity detail = AppHost.next();
        Button take = (Button) detail.findViewById(R.id.bt_take);
        assertTrue(take.isShown());
        take.performClick();
        assertEquals("valmevex://appstore/gift-packages/game?id=1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEndedEventCannotBeTakenAndAFailedLoadRetries() {
        Activity detail = AppHost.start(AppHost.intentFor("valmevex://appstore/event?id=3"));
        View panel = detail.findViewById(R.id.ll_net_status_panel);
        // Opened while the server is down, so the load fails and the status panel with its retry
        // button shows.
        assertTrue(panel.isShown());
        AppHost.startServer();
        detail.findViewById(R.id.bt_refresh).performClick();
        AppHost.settle();
        assertFalse(panel.isShown());
        Button take = (Button) detail.findViewById(R.id.bt_take);
        assertEquals("活动已结束", take.getText().toString());
        take.performClick();
        // Null means the click on the ended event's button started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
