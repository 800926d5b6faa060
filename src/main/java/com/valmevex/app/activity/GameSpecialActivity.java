package com.valmevex.app.activity;

import android.net.Uri;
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
 * 汇总游戏专题呈现给用户的界面
 */
public class GameSpecialActivity extends BaseActivity implements View.OnClickListener,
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
    View headerView;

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
    private String specialId;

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
     * 点击第1项时跳转的地址.
     */
    String itemUri;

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
        Uri uri = getIntent().getData();
        // specialId comes only from the id parameter of the intent's data URI; without a URI it
        // stays null.
        if (null != uri) {
            specialId = uri.getQueryParameter("id");
        }
        initViews();

        // Both registries are keyed by this instance, so a page opened over another leaves the
        // first one's entry in place. onDestroy removes under the same key.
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
        // Keeps the banner at the 1080:389 proportion of the screen width. Multiplying before
        // dividing leaves a single truncation: 1080 px gives 389 and 720 px gives 259.
        int bannerHeight = screenWidth * 389 / 1080;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerImage.setLayoutParams(params);
        listView.setOnItemClickListener(this);
        refreshButton.setOnClickListener(this);
        adapter = new SpecialAdapter(this, items, SPECIAL_TYPE);
        listView.setAdapter(adapter);
        // showLoading also sends the first request, so page 0 is requested before the refresh mode
        // and listeners below are set.
        showLoading();

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // The arguments are (includeStart, includeEnd), so these labels apply only to the loading
        // layout at the end of the list. The start side keeps the library's defaults.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
        proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
        proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
    }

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
        // Hides everything but the progress panel, then requests page 0 again. The refresh button
        // comes back through here.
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
        // Offset and page size travel in the query. For example, start 40 asks for the 20 items
        // after the first 40. specialId is concatenated without encoding.
        request.url = ApiConfig.SPECIAL_URL + specialId + "?start=" + start + "&limit=" + pageSize;
        request.parser = new SpecialParser();
        HttpTask task = new HttpTask(this, request, callback);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Instance field initializers run during construction, so callback is already set when
     * onCreate reaches loadPage.
     */
    private HttpCallback callback = new SpecialCallback(this);

    /**
     * Hides both the progress panel and the list and leaves emptyView as it is, so the status
     * panel with its message is what remains.
     */
    void showError(String message) {
        progressPanel.setVisibility(View.GONE);
        netStatusPanel.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        refreshWarn.setText(message);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 opens itemUri. Every other position is read from the adapter and must be an
        // AppItem.
        if (position == 1) {
            Utils.startInternalActivityByUri(GameSpecialActivity.this, itemUri);
        } else {
            AppItem item = (AppItem) parent.getAdapter().getItem(position);
            Utils.startInternalActivityByUri(GameSpecialActivity.this, "valmevex://appstore/app?id="
                    + item.getAppInfo().getAppId());
        }
    }

    @Override
    public void onClick(View v) {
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
        // The range test is exclusive, covering U+FF01 to U+FF5E. 65248 is 0xFEE0, so fullwidth A
        // (U+FF21) becomes ASCII A (U+0041). Other characters pass through unchanged, and a null
        // input throws.
        for (int i = 0; i < aChar.length; i++) {
            if (aChar[i] == '\u3000') {
                aChar[i] = ' ';
            } else if (aChar[i] > '\uFF00' && aChar[i] < '\uFF5F') {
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
        // Restarts from the first page. isRefreshing is set before the request goes out.
        isRefreshing = true;
        loadPage(0);
    }

    /**
     * 上拉加载更多.
     */
    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The next page begins at the current item count. With 40 items loaded, the request is
        // start=40&limit=20.
        isRefreshing = false;
        loadPage(items.size());
    }

    /**
     * 已到底部时提示一次.
     */
    @Override
    public final void onLastItemVisible() {
        // Fires only while the mode is PULL_FROM_START, not the BOTH set in initViews. Clearing
        // showEndToast first stops the toast from repeating on later calls.
        if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START && showEndToast
                && listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            showEndToast = false;
            Toast.makeText(getApplicationContext(), R.string.iw_already_end, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public final void onAppChanged(String packageName) {
        // The package name is not used; any change just redraws the current rows.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the receivers stop calling back into this activity once it is destroyed.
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
