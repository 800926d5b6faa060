/*
 * Shows a paged list of events from the server, with pull-down to restart from the start and
 * pull-up to fetch the next page. onCreate binds the views and calls reload, which shows only the
 * loading panel and requests offset 0. loadPage puts limit and start into the request URL, parses
 * the reply with EventListParser and runs it on the shared HTTP pool, with results handed to
 * loadCallback. The fields items, fromStart and hasMore carry the paging state and are
 * package-visible, like the panels and showError. Tapping a row opens that event's detail through
 * an internal URI carrying its id.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.adapter.EventAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.EventInfo;
import com.valmevex.app.parser.EventListParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class EventListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Fixed limit for each request; offsets are counted in rows, not pages.
     */
    private final int pageSize = 20;

    private TitleBar titleBar;

    private Button refreshButton;

    PullToRefreshListView listView;

    LinearLayout loadingPanel;

    LinearLayout netStatusPanel;

    TextView emptyText;

    TextView refreshWarnText;

    EventAdapter adapter;

    private HttpCallback loadCallback;

    /**
     * Rows held so far; pull-up uses its size as the start offset, so after 35 rows it asks for
     * start=35.
     */
    List items = new ArrayList();

    /**
     * True for a request from offset 0 and false for a next-page request; set just before each
     * pull request.
     */
    boolean fromStart = true;

    /**
     * Goes false after onLastItemVisible shows its end-of-list toast, and nothing more is shown
     * while it stays false.
     */
    boolean hasMore = true;

    public EventListActivity() {
        super();
        // One callback for the activity's lifetime, given this activity so it can update it.
        loadCallback = new EventListCallback(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_pkg_list);

        netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
        refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
        refreshButton = (Button) findViewById(R.id.bt_refresh);
        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(getString(R.string.event));

        listView = (PullToRefreshListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyText);
        refreshButton.setOnClickListener(this);

        // Called before the pull mode is set, so the first request is in flight while the list is
        // still hidden.
        reload();

        // BOTH enables top and bottom pulls; the end check in onLastItemVisible needs the mode to
        // be PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        setLoadingLabels();

    }

    private void initViews() {

        netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
        refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
        refreshButton = (Button) findViewById(R.id.bt_refresh);
        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(getString(R.string.event));

        listView = (PullToRefreshListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyText);
        refreshButton.setOnClickListener(this);

        reload();

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        setLoadingLabels();

    }

    private void setLoadingLabels() {
        // The false and true arguments choose the bottom layout only, so the pull-to-load labels
        // apply to pull-up and not to pull-down.
        final ILoadingLayout loadingLayoutProxy = listView
                .getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    /**
     * Shared by onCreate and the refresh button; it resets the visible panels but leaves items and
     * fromStart unchanged.
     */
    private void reload() {
        netStatusPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        loadPage(0);
    }

    private void loadPage(int pos) {
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        // The first page gives limit=20 and start=0; a later pull-up after 40 rows gives start=40.
        request.url = ApiUrls.EVENT_LIST_URL + "?limit=" + pageSize
                + "&start=" + pos;
        request.parser = new EventListParser();

        HttpTask task = new HttpTask(this, request, loadCallback);
        // Runs off the UI thread; the activity learns the outcome only through loadCallback.
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Hides the loading panel and the list and shows the network-status panel with the given text,
     * where the refresh button can retry.
     */
    void showError(String errorText) {
        loadingPanel.setVisibility(View.GONE);
        netStatusPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        refreshWarnText.setText(errorText);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
            long id) {
        // Read from the list's own adapter at the clicked position.
        EventInfo eventInfo = (EventInfo) adapterView.getAdapter().getItem(
                pos);
        Utils.startInternalActivityByUri(this, "valmevex://appstore/event?id="
                + eventInfo.getId());
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button is handled; any other view id falls through with no effect.
        switch (v.getId()) {
            case R.id.bt_refresh:
                reload();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        fromStart = true;
        // Always restarts from offset 0.
        loadPage(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        fromStart = false;
        // Continues right after the last row held.
        loadPage(items.size());

    }

    @Override
    public void onLastItemVisible() {
        // Acts only when the list mode is PULL_FROM_START, more rows are expected, and the current
        // pull mode is PULL_FROM_END; the toast then shows once, because hasMore is cleared.
        if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START && hasMore) {
            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                hasMore = false;
                Toast.makeText(getApplicationContext(),
                        R.string.is_already_end,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
