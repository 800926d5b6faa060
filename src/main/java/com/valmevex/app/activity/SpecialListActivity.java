/*
 * Shows a paged list of collections from the special-list endpoint, twenty per request, in a
 * pull-to-refresh list that can be pulled from either end. onCreate binds the views and calls
 * showLoading, which requests the first page. Pulling down reloads offset zero, and pulling up
 * requests the offset equal to the number of items already held. The shared refreshing flag, set
 * before each request, tells httpCallback whether the response replaces or extends items. The
 * callback switches between the progress panel, the list and an error panel whose button loads the
 * first page again.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.valmevex.app.model.CollectionItem;
import com.valmevex.app.adapter.SpecialItemAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.parser.SpecialListParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiConfig;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.IwTitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class SpecialListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener2 {
    private IwTitleBar titleBar;

    /**
     * 分类查看，专题listview
     */
    PullToRefreshListView listView;
    private Button refreshButton;
    LinearLayout netStatusPanel;
    TextView refreshWarnText;

    LinearLayout progressPanel;
    TextView emptyView;

    /**
     * 专题的适配器
     */
    SpecialItemAdapter adapter;

    /**
     * Sent as the limit of every page request; the next page's offset comes from items.size(), not
     * from a multiple of this value.
     */
    private final int pageSize = 20;

    /**
     * All rows loaded so far: a first-page response clears it and later pages append to it, and
     * its size is the start offset of the next pull-up request.
     */
    List items = new ArrayList();

    /**
     * 是否正在下拉刷新
     */
    boolean refreshing = true;

    /**
     * 是否显示最后一条内容提示
     */
    boolean showEndToast = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_gift_pkg);
        netStatusPanel = (LinearLayout) findViewById(R.id.net_status_panel);
        refreshWarnText = (TextView) findViewById(R.id.refresh_warn);
        refreshButton = (Button) findViewById(R.id.iw_refresh_btn);
        progressPanel = (LinearLayout) findViewById(R.id.progress_image);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        titleBar = (IwTitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(this.getResources().getString(R.string.special_list_activity));
        listView = (PullToRefreshListView) findViewById(R.id.special_listview);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        refreshButton.setOnClickListener(this);

        showLoading();
        // 上下拉刷新
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        setupLoadingLabels();

    }

    private void initViews() {
        netStatusPanel = (LinearLayout) findViewById(R.id.net_status_panel);
        refreshWarnText = (TextView) findViewById(R.id.refresh_warn);
        refreshButton = (Button) findViewById(R.id.iw_refresh_btn);
        progressPanel = (LinearLayout) findViewById(R.id.progress_image);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        titleBar = (IwTitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(this.getResources().getString(R.string.special_list_activity));
        listView = (PullToRefreshListView) findViewById(R.id.special_listview);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(emptyView);
        refreshButton.setOnClickListener(this);

        showLoading();
        // 上下拉刷新
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        setupLoadingLabels();
    }

    /**
     * Only the end-side labels, from getLoadingLayoutProxy(false, true), are replaced, so only the
     * pull-up footer gets these texts; the pull-down header is left as it is.
     */
    private void setupLoadingLabels() {
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_to_load_pull_label));
        endLabels.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        endLabels.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    /**
     * Puts the screen into its loading state and fetches offset zero with refreshing set, so the
     * response replaces whatever items holds; used at startup and by the retry button.
     */
    private void showLoading() {
        netStatusPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshing = true;
        loadPage(0);
    }

    /**
     * The URL carries the page size and the given offset: start 0 gives ?limit=20&start=0, and a
     * pull-up with 20 rows loaded gives ?limit=20&start=20. The task runs on the shared HTTP pool
     * and reports through httpCallback.
     */
    private void loadPage(int start) {
        HttpRequest request = new HttpRequest();
        request.context = this.getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        request.url = ApiConfig.SPECIAL_LIST_URL + "?limit=" + pageSize + "&start=" + start;
        request.parser = new SpecialListParser();
        HttpTask task = new HttpTask(this, request, httpCallback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    private HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onTaskStart() {
            // The list is hidden while a request runs, so each completion path below decides
            // whether to show it again.
            listView.setVisibility(View.GONE);
            netStatusPanel.setVisibility(View.GONE);
        }

        @Override
        public void onTaskComplete(HttpResponse response) {
            listView.onRefreshComplete();
            progressPanel.setVisibility(View.GONE);
            if (response.statusCode == 200) {
                netStatusPanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Object data = response.data;
                // Data that is not a List leaves items unchanged, but the list is still shown.
                if (data instanceof List) {
                    // With refreshing true (first page) the old rows are dropped; on a pull-up
                    // they are kept and the new page is appended.
                    if (refreshing)
                        items.clear();
                    items.addAll((List) data);
                }
                // The adapter is made and attached once, on the first successful response; later
                // responses only notify it that the data changed.
                if (adapter == null) {
                    adapter = new SpecialItemAdapter(SpecialListActivity.this);
                    adapter.setData(items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else {
                // A non-200 status hides the list and shows the error panel even when earlier
                // pages are loaded.
                showError(getString(R.string.err_data_data_load_error));
            }
        }

        @Override
        public void onTaskFailure(String errorMsg) {
            listView.onRefreshComplete();
            progressPanel.setVisibility(View.GONE);
            // onTaskStart hid the list, so a failure with rows already loaded shows it again
            // instead of the error panel; only an empty list leads to the network error.
            if (items == null || items.isEmpty()) {
                showError(getString(R.string.net_error));
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTaskCancelled() {
            listView.onRefreshComplete();
            progressPanel.setVisibility(View.GONE);
        }
    };

    private void showError(String error) {
        progressPanel.setVisibility(View.GONE);
        netStatusPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        refreshWarnText.setText(error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the adapter the list view holds, not from items, and is cast to
        // CollectionItem, so that adapter's rows must be of that type.
        CollectionItem item = (CollectionItem) parent.getAdapter().getItem(position);
        Utils.startInternalActivityByUri(SpecialListActivity.this, "valmevex://appstore/collection?id=" + item.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iw_refresh_btn:
            showLoading();
            break;
        }

    }

    /**
     * Pull from start: reload the first page.
     */
    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refreshing = true;
        loadPage(0);
    }

    /**
     * Pull from end: load the next page.
     */
    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
        refreshing = false;
        // The offset is the count already loaded, e.g. 40 rows gives start=40; refreshing false
        // makes the response append.
        loadPage(items.size());
    }

    @Override
    public final void onLastItemVisible() {
        if (listView.getMode() == Mode.PULL_FROM_START && showEndToast && listView.getCurrentMode() == Mode.PULL_FROM_END) {
            // The flag is cleared first, so this toast shows at most once per activity instance.
            showEndToast = false;
            Toast.makeText(getApplicationContext(), R.string.iw_already_end, Toast.LENGTH_SHORT).show();
        }

    }
}
