/*
 * Shows a paged list of game gift packages: requestItems fetches pageSize entries at an item
 * offset from GIFT_PACKAGE_URL, naming the fields it wants, and GiftPkgParser turns the response
 * into a List. responseCallback merges each page into items, replacing them when isPullRefresh is
 * set and appending otherwise. It also sets canLoadMore from the page size and creates
 * GiftPkgAdapter on the first success. Pull-down and the refresh button restart at offset 0,
 * pull-up continues at items.size(), and a click opens the gift packages for the clicked app's id.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.adapter.GiftPkgAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.parser.GiftPkgParser;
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

/**
 * 游戏礼包列表
 */
@SuppressWarnings("unchecked")
public class GameGiftPkgActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2 {
	/**
	 * 当前页面的标题栏
	 */
	private TitleBar titleBar;

	/**
	 * 礼包列表
	 */
	GiftPkgAdapter adapter;
	/**
	 * 礼包列表
	 */
	PullToRefreshListView listView;
	/**
	 * 进度条容器
	 */
	LinearLayout progressPanel;
	/**
	 * 空视图
	 */
	TextView emptyView;

	/**
	 * 网络异常容器
	 */
	LinearLayout netStatusPanel;
	/**
	 * 刷新按钮
	 */
	private Button refreshButton;
	/**
	 * 错误提示
	 */
	TextView refreshWarnView;

	/**
	 * 每页个数
	 */
	private final int pageSize = 20; 

	/**
	 * 礼包
	 */
	List items = new ArrayList();
	/**
	 * 是否是下拉刷新
	 */
	boolean isPullRefresh = true;
	/**
	 * 是否加载更多
	 */
	boolean canLoadMore = true;

	/**
	 * Binds the views and the empty view and starts the first load, then turns on both pull
	 * directions and sets the pull-up labels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_pkg_list);

		// 初始化组件并绑定事件
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnView = (TextView) findViewById(R.id.tv_refresh_warn);
		this.refreshButton = (Button) findViewById(R.id.bt_refresh);

		this.progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		emptyView = (TextView) findViewById(R.id.tv_empty);

		// 初始化UI组件
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.gift_pkg));
		this.listView = (PullToRefreshListView) findViewById(R.id.lv);
		listView.setOnItemClickListener(this);
		// The list gets emptyView as its empty view, and responseCallback also sets that view's
		// visibility directly from items.
		listView.setEmptyView(emptyView);
		this.refreshButton.setOnClickListener(this);
		reloadFirstPage();
		// 初始化过来加载组件
		this.listView.setMode(Mode.BOTH);
		this.listView.setOnRefreshListener(this);
		this.listView.setOnLastItemVisibleListener(this);
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
		proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
	}

	/**
	 * Repeats onCreate's setup after setContentView, including a first load.
	 */
	private void initViews() {
		// 初始化组件并绑定事件
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnView = (TextView) findViewById(R.id.tv_refresh_warn);
		this.refreshButton = (Button) findViewById(R.id.bt_refresh);

		this.progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		emptyView = (TextView) findViewById(R.id.tv_empty);

		// 初始化UI组件
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.gift_pkg));
		this.listView = (PullToRefreshListView) findViewById(R.id.lv);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(emptyView);
		this.refreshButton.setOnClickListener(this);
		reloadFirstPage();
		// 初始化过来加载组件
		this.listView.setMode(Mode.BOTH);
		this.listView.setOnRefreshListener(this);
		this.listView.setOnLastItemVisibleListener(this);
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
		proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
	}

	/**
	 * 设置加载标签
	 */
	private void setLoadingLabels() {
		// Sets the same labels onCreate sets, for the pull-from-end layout only.
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
		proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
	}

	/**
	 * Hides every panel except progress and marks the coming response as a replacement before
	 * asking for offset 0.
	 */
	private void reloadFirstPage() {
		netStatusPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		isPullRefresh = true;
		requestItems(0);
	}

	/**
	 * Sends the request on the HTTP thread pool, and the result arrives in responseCallback.
	 */
	private void requestItems(int start) {
		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		request.commonParams = MosApplication.getInstance().getCommonParams();
		// start is an item offset, so the second page uses start=20.
		request.url = ApiUrls.GIFT_PACKAGE_URL+"?fields=icon,score,apk_size,name,app_id&limit="+pageSize+"&start="+start;

		request.parser = new GiftPkgParser();
		HttpTask task = new HttpTask(
				this,
				request, responseCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}

	private HttpCallback responseCallback = new HttpCallback() {
		@SuppressWarnings("rawtypes")
		@Override
		public void callback(Object... args) {
			// Stops the pull indicator before checking the result, so it also ends on failure.
			listView.onRefreshComplete();
			int code = (Integer) args[0];
			// 解析成功则加载数据
			if (code == 0) {
				// On code 0, args[2] holds the parsed page as a List.
				List pageItems = (List) args[2];
				if (items == null) {
					items = pageItems;
				} else if (isPullRefresh) {
					items.clear();
					items.addAll(pageItems);
				} else {
					items.addAll(pageItems);
				}

				// A page shorter than pageSize marks the end, so 20 items leave canLoadMore true
				// and 13 set it false.
				if (pageItems.size() < pageSize) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}

				// 更新数据
				if (adapter == null) {
					// The adapter is built only on the first successful response and wraps items
					// itself, so later pages need only notifyDataSetChanged. Until then the list
					// has no adapter.
					adapter = new GiftPkgAdapter(
							GameGiftPkgActivity.this, items);
					listView.setAdapter(adapter);
				} 
				adapter.notifyDataSetChanged();
				progressPanel.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

				// 重置
				netStatusPanel.setVisibility(View.GONE);
			} else {
				// Any nonzero code hides the list and shows the connection-error text, even when
				// the failed request was a pull-up page.
				showErrorState(getString(R.string.radar_http_connect_error));
			}
		}

	};

	/**
	 * 显示错误信息
	 * 
	 * @param errMsg
	 */
	private void showErrorState(String errMsg) {
		progressPanel.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		refreshWarnView.setText(errMsg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Casts the adapter item at the clicked position to AppInfo and opens its gift-package
		// page by app id.
		Utils.startInternalActivityByUri(
				GameGiftPkgActivity.this, "valmevex://appstore/gift-packages/game?id="+((AppInfo) parent.getAdapter().getItem(position)).getAppId());
		}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_refresh :
				reloadFirstPage();
				break;
		}
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarts at offset 0, and the callback clears items before adding the page.
		isPullRefresh = true;
		requestItems(0);
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Continues from the current count, for example start=40 once 40 items are shown.
		isPullRefresh = false;
		requestItems(items.size());
	}

	@Override
	public final void onLastItemVisible() {
		// The toast shows only when the list's mode is PULL_FROM_START, the current pull is from
		// the end and canLoadMore is true. Clearing canLoadMore limits it to one toast until a
		// full page arrives and sets the flag back.
		if (this.listView.getMode() == Mode.PULL_FROM_START) {
			if (canLoadMore && this.listView.getCurrentMode() == Mode.PULL_FROM_END) {
				canLoadMore = false;
				Toast.makeText(this.getApplicationContext(), R.string.is_already_end,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
