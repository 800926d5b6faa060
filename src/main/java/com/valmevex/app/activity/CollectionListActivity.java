/*
 * Shows a paged list of collections from the server, with pull-down to restart from the first page
 * and pull-up to append the next one. onCreate binds the views and calls reload, which shows only
 * the loading panel and calls loadPage(0). loadPage builds a request whose start offset is the
 * number of items already held and runs it on the shared HTTP pool, with results going to
 * loadCallback. The paging state (items, fromStart, hasMore), the panels and showError are
 * package-visible, so other classes in the package can reach them. Tapping a row opens that
 * collection through an internal URI carrying its id.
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
import com.valmevex.app.adapter.CollectionAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.CollectionItem;
import com.valmevex.app.parser.CollectionParser;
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

public class CollectionListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Sent as the limit parameter; the next page's offset comes from items.size(), not from a page
     * number.
     */
    private final int pageSize = 20;

    private TitleBar titleBar;

    private Button refreshButton;

    PullToRefreshListView listView;

    LinearLayout loadingPanel;

    LinearLayout netStatusPanel;

    TextView emptyText;

    TextView refreshWarnText;

    CollectionAdapter adapter;

    private HttpCallback loadCallback;

    /**
     * Rows loaded so far; its size is the start offset for pull-up, so after two full pages of 20
     * the request asks for start=40.
     */
    List items = new ArrayList();

    /**
     * Pull-down sets it true and pull-up sets it false before each request goes out; it starts
     * true, so the first load counts as a fresh start.
     */
    boolean fromStart = true;

    /**
     * onLastItemVisible clears it after showing the end-of-list toast, and it shows nothing more
     * while this stays false.
     */
    boolean hasMore = true;

    public CollectionListActivity() {
        super();
        // Built once per activity with a reference to it, so every request from loadPage reports
        // to the same callback.
        loadCallback = new CollectionListCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_pkg_list);

        netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
        refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
        refreshButton = (Button) findViewById(R.id.bt_refresh);
        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(getResources().getString(
                R.string.collection));

        listView = (PullToRefreshListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyText);
        refreshButton.setOnClickListener(this);

        // Runs before the pull mode and listeners are set; it hides the list and starts the first
        // request at offset 0.
        reload();

        // BOTH allows pulling from the top (restart) and from the bottom (next page);
        // onLastItemVisible acts only when the mode is PULL_FROM_START.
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
        titleBar.setCenterTitle(getResources().getString(
                R.string.collection));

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
        // includeStart=false and includeEnd=true, so these labels change only the bottom (pull-up)
        // loading layout.
        final ILoadingLayout loadingLayoutProxy = listView
                .getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    /**
     * Used at start and by the refresh button; it does not touch fromStart, which keeps whatever
     * the last pull set.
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
        // For the first page this gives limit=20 and start=0.
        request.url = ApiUrls.COLLECTION_LIST_URL + "?limit=" + pageSize
                + "&start=" + pos;
        request.parser = new CollectionParser();

        HttpTask task = new HttpTask(this, request, loadCallback);
        // The task runs on a pool thread rather than the UI thread; the outcome comes back through
        // loadCallback.
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Replaces the loading panel with the network-status panel showing errorText and hides the
     * list; the empty text is left as it is.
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
        // The row comes from the list's adapter at the position passed in.
        CollectionItem item = (CollectionItem) adapterView
                .getAdapter().getItem(pos);
        Utils.startInternalActivityByUri(this, "valmevex://appstore/collection?id="
                + item.getId());
    }

    @Override
    public void onClick(View v) {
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
        // Restarts at offset 0 whatever is already loaded.
        fromStart = true;
        loadPage(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        fromStart = false;
        // Offset equals the rows already held, so the request continues right after the last one.
        loadPage(items.size());

    }

    @Override
    public void onLastItemVisible() {
        // Both checks must pass: the list mode must be PULL_FROM_START, and the current mode must
        // be PULL_FROM_END. The toast then shows once.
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
