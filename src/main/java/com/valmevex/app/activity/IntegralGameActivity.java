/*
 * Shows a paged, pull-to-refresh list of games for the id passed as an int extra, loading 20 at a
 * time. onCreate reads the id and calls initViews, which builds the list with a banner header and
 * starts the first load through showLoading. loadPage queues an HTTP task on a shared pool, and
 * its result goes to an IntegralCallback built with this activity. Pulling down reloads from
 * offset 0 and pulling up loads from the current item count, with isRefreshing recording which was
 * asked for. The activity sits in the ACNReceiver and UpdateReceiver listener maps until
 * onDestroy, so their changes redraw the rows.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.adapter.SpecialAdapter;
import com.valmevex.app.parser.SpecialParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.NetworkListener;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiConfig;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.IwTitleBar;
import com.valmevex.app.model.AppItem;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分换游戏界面
 */
public class IntegralGameActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener2, AppChangeListener, NetworkListener {

    /**
     * 模块标识.
     */
    public static final String SPECIAL_TYPE = "SPECIAL";

    /**
     * 自定义标题栏.
     */
    IwTitleBar titleBar;

    /**
     * 游戏列表适配器.
     */
    SpecialAdapter adapter;

    /**
     * 列表.
     */
    PullToRefreshListView listView;

    /**
     * 正在加载图标.
     */
    LinearLayout progressPanel;

    /**
     * 无可用数据提示.
     */
    TextView emptyView;

    /**
     * 列表头部banner.
     */
    private View headerView;

    /**
     * 刷新状态面板.
     */
    LinearLayout netStatusPanel;

    /**
     * 刷新按钮.
     */
    private Button refreshButton;

    /**
     * 专题id.
     */
    private int specialId;

    /**
     * 刷新警告.
     */
    TextView refreshWarn;

    /**
     * 专题banner标题.
     */
    TextView bannerTitle;

    /**
     * 专题banner图片.
     */
    ImageView bannerImage;

    /**
     * 页面大小.
     */
    private final int pageSize = 20;

    /**
     * 数据.
     */
    List items = new ArrayList();

    /**
     * 是否正在刷新.
     */
    boolean isRefreshing = true;

    /**
     * 到底的提示.
     */
    boolean showEndToast = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_special);
        Intent intent = getIntent();
        // A missing extra gives -1, which goes into the URL as is, e.g. SPECIAL_URL +
        // "-1?start=0&limit=20".
        specialId = intent.getIntExtra("id", -1);
        // initViews already starts the first request, before the listeners below are registered.
        initViews();
        // Keyed by this instance, so a screen opened over another leaves the first one's entry in
        // place. onDestroy removes by the same key.
        ACNReceiver.listeners.put(toString(), this);
        UpdateReceiver.listeners.put(toString(), this);
    }

    private void initViews() {
        netStatusPanel = (LinearLayout) findViewById(R.id.net_status_panel);
        refreshWarn = (TextView) findViewById(R.id.refresh_warn);
        refreshButton = (Button) findViewById(R.id.iw_refresh_btn);
        progressPanel = (LinearLayout) findViewById(R.id.progress_image);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        titleBar = (IwTitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle("");
        listView = (PullToRefreshListView) findViewById(R.id.special_listview);
        headerView =
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_special_header,
                        null);
        bannerTitle = (TextView) headerView.findViewById(R.id.tv_banner_title);
        bannerImage = (ImageView) headerView.findViewById(R.id.iv_banner_img);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 1080:389 width-to-height ratio, e.g. a 720 px wide screen gives 720 * 389 / 1080
        // = 259 after integer division.
        int bannerHeight = screenWidth * 389 / 1080;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerImage.setLayoutParams(params);
        // Added to the wrapped ListView with isSelectable false, so taps on the banner do not
        // reach onItemClick; it must come before setAdapter.
        listView.getRefreshableView().addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(this);
        refreshButton.setOnClickListener(this);
        adapter = new SpecialAdapter(this, items, SPECIAL_TYPE);
        // The adapter holds the same items list, so changes to items show after
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
        // Starts the first request for offset 0; the pull mode, listeners and labels below are set
        // after it.
        showLoading();

        // BOTH allows pull from start for a reload and pull from end for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // The flags (false, true) select only the end layout, so these labels apply to pull-up
        // loading and the pull-down keeps the library defaults.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    /**
     * Sets the same pull-up labels as the end of initViews.
     */
    private void setLoadingLabels() {
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

    /**
     * 显示正在加载进度条.
     */

    private void showLoading() {
        // Hides the error panel, the list and the empty text, shows the progress panel, then asks
        // for the first page; used at start and by the refresh button.
        netStatusPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadPage(0);
    }

    /**
     * 加载游戏数据.
     * 
     * @param start
     *            开始条目
     */
    private void loadPage(int start) {
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        // For example, specialId 7 and start 40 request SPECIAL_URL + "7?start=40&limit=20".
        request.url = ApiConfig.SPECIAL_URL + specialId + "?start=" + start + "&limit=" + pageSize;
        request.parser = new SpecialParser();
        // The parsed result goes to the shared callback and is not handled in this method.
        HttpTask task = new HttpTask(this, request, callback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Built once when the activity is constructed and shared by every loadPage call.
     */
    private HttpCallback callback = new IntegralCallback(this);

    /**
     * Replaces the list with the status panel and its message; the refresh button there calls
     * showLoading again. emptyView is left unchanged.
     */
    void showError(String message) {
        progressPanel.setVisibility(View.GONE);
        netStatusPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        refreshWarn.setText(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = (AppItem) parent.getAdapter().getItem(position);
        Utils.startInternalActivityByUri(IntegralGameActivity.this, "valmevex://appstore/app?id="
                + item.getAppInfo().getAppId());
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button is handled; other ids fall to the empty default.
        switch (v.getId()) {
            case R.id.iw_refresh_btn:
                showLoading();
                break;
            default:
        }
    }

    /**
     * Convert the characters in string from full width into half width.
     * 
     * The full width form range from \uFF01 - \uFF5E, which shifts by \uFEE0 from the ASCII's
     * corresponding code point. This does not include ideographic space.
     * 
     * The ideographic space has a full width form and a half width form, named \u3000 and \u0020
     * respectively. They are handled as special cases.
     * 
     * 
     * @param input
     *            string to be converted.
     * 
     * @return converted string.
     */
    private static String toHalfWidth(String input) {
        char[] aChar = input.toCharArray();
        for (int i = 0; i < aChar.length; i++) {
            if (aChar[i] == '\u3000') {
                aChar[i] = ' ';
            } else if (aChar[i] > '\uFF00' && aChar[i] < '\uFF5F') {
                // 65248 is 0xFEE0; e.g. U+FF21 minus it gives U+0041, 'A'.
                aChar[i] = (char) (aChar[i] - 65248);
            }
        }
        return new String(aChar);
    }

    /**
     * 下拉刷新, 从头加载.
     */
    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // true marks a reload from offset 0, as opposed to an append.
        isRefreshing = true;
        loadPage(0);
    }

    /**
     * 上拉加载更多.
     */
    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefreshing = false;
        // The offset is the count already held, e.g. 40 loaded items asks for start=40; false
        // marks this as an append.
        loadPage(items.size());
    }

    /**
     * 已到底部时提示一次.
     */
    @Override
    public final void onLastItemVisible() {
        // All three must hold: the mode is PULL_FROM_START rather than the BOTH set in initViews,
        // showEndToast is still true, and the current mode is PULL_FROM_END.
        if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START && showEndToast
                && listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            // Cleared before the toast so later calls stay silent; nothing in this class sets it
            // back.
            showEndToast = false;
            Toast.makeText(getApplicationContext(), R.string.iw_already_end, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public final void onAppChanged(String packageName) {
        // The package name is not used; any change redraws the current rows.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes by the same toString key used in onCreate, so neither map keeps this activity.
        ACNReceiver.listeners.remove(toString());
        UpdateReceiver.listeners.remove(toString());
    }

    @Override
    public final void onUpdateChanged(int newStatus) {
        // Only statuses 0 and 2 redraw the rows; other values are ignored.
        if (adapter!=null && (newStatus == 0 || newStatus == 2)) {
            adapter.notifyDataSetChanged();
        }
    }
}
