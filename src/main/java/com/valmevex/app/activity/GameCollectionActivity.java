/*
 * Lists the apps of one collection: onCreate reads the collection id from the intent URI's id
 * query parameter, and requestItems fetches pages of pageSize items from SPECIAL_URL on the HTTP
 * thread pool, parsed by SpecialParser into a Specials object. responseCallback fills the banner
 * header and merges the page into items, the list AppListAdapter shows, clearing it first when
 * isPullRefresh is set. Pull-down and reloadFirstPage restart at offset 0, and pull-up asks for
 * offset items.size(). The activity registers with ACNReceiver and UpdateReceiver in onCreate,
 * removes itself in onDestroy and redraws the list when they notify it.
 */
package com.valmevex.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.adapter.AppListAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.Specials;
import com.valmevex.app.parser.SpecialParser;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.receiver.UpdateListener;
import com.valmevex.app.receiver.UpdateReceiver;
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
 * 游戏专题
 *
 */
@SuppressWarnings("unchecked")
public class GameCollectionActivity extends BaseActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2,
			AppChangeListener, UpdateListener {
	/**
	 * 专题数据类型
	 */
	public static final String COLLECTION_TYPE = "COLLECTION";
	/**
	 * 当前页面的标题栏
	 */
	TitleBar titleBar;
	/**
	 * 适配器
	 */
	AppListAdapter collectionAdapter;
	 /**
	 * 推荐或应用列表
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
	 * 列表头部视图
	 */
	View headerView;
	/**
	 * 网络异常容器
	 */
	LinearLayout netStatusPanel;
	/**
	 * 刷新按钮
	 */
	private Button refreshButton;
	/**
	 * 专题ID
	 */
	private String collectionId;
	/**
	 * 错误提示
	 */
	TextView refreshWarnView;
	/**
	 * 头部图片条标题 
	 */
	TextView bannerTitle;
	/**
	 * 图片条图片
	 */
	ImageView bannerImage;
	/**
	 * 图片跳转URI
	 */
	String targetUri;
	/**
	 * 每页个数
	 */
	private final int pageSize = 20; 

	/**
	 * 应用或下载项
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
	 * Fetches the views, sizes the banner, binds the adapter and starts the first load. It then
	 * enables both pull directions and registers this activity in the ACNReceiver and
	 * UpdateReceiver listener maps under its simple class name.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_collection);
		// 获取id
		Uri uri = this.getIntent().getData();

		if (uri != null) {
			collectionId = uri.getQueryParameter("id");
		}
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnView = (TextView) findViewById(R.id.tv_refresh_warn);
		this.refreshButton = (Button) findViewById(R.id.bt_refresh);
		this.progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		this.titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle("");
		this.listView = (PullToRefreshListView) findViewById(R.id.lv_collection);
		// Inflated with no parent, so the header has no layout params until responseCallback gives
		// it AbsListView params before adding it to the list.
		headerView = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.view_collection_header, null);
		bannerTitle = (TextView) headerView.findViewById(R.id.tv_banner_title);
		bannerImage = (ImageView) headerView.findViewById(R.id.iv_banner_img);
		int width = this.getResources().getDisplayMetrics().widthPixels;
		// Keeps the banner at 389/1080 of the screen width, multiplying first so integer division
		// keeps precision: for a 720-pixel width, 389 * 720 / 1080 = 280080 / 1080 = 259.
		int bannerHeight = 389 * width / 1080;
		LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, bannerHeight);
		bannerImage.setLayoutParams(bannerParams);

		listView.setOnItemClickListener(this);
		this.refreshButton.setOnClickListener(this);
		// The adapter is given the items list itself, so the callback changes that list in place
		// and then calls notifyDataSetChanged.
		collectionAdapter = new AppListAdapter(this, items, COLLECTION_TYPE);
		listView.setAdapter(collectionAdapter);
		reloadFirstPage();
		// 初始化过来加载组件
		this.listView.setMode(Mode.BOTH);
		this.listView.setOnRefreshListener(this);
		this.listView.setOnLastItemVisibleListener(this);
		// The arguments false, true select only the pull-from-end loading layout, so these labels
		// apply to pull-up loading and not to pull-down refresh.
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
		proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
		//监听已安装应用变更消息
		ACNReceiver.listeners.put(this.getClass().getSimpleName(), this);
		//监听应用更新消息
		UpdateReceiver.listeners.put(this.getClass().getSimpleName(), this);
	}

	/**
	 * Repeats onCreate's setup after setContentView, including a first load, but does not register
	 * with the receivers.
	 */
	private void initViews() {
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnView = (TextView) findViewById(R.id.tv_refresh_warn);
		this.refreshButton = (Button) findViewById(R.id.bt_refresh);
		this.progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		this.titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle("");
		this.listView = (PullToRefreshListView) findViewById(R.id.lv_collection);
		headerView = LayoutInflater.from(this.getApplicationContext()).inflate(
				R.layout.view_collection_header, null);
		bannerTitle = (TextView) headerView.findViewById(R.id.tv_banner_title);
		bannerImage = (ImageView) headerView.findViewById(R.id.iv_banner_img);
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int bannerHeight = 389 * width / 1080;
		LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, bannerHeight);
		bannerImage.setLayoutParams(bannerParams);

		listView.setOnItemClickListener(this);
		this.refreshButton.setOnClickListener(this);
		collectionAdapter = new AppListAdapter(this, items, COLLECTION_TYPE);
		listView.setAdapter(collectionAdapter);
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
		// Applies the same labels as the end of onCreate, to the pull-from-end layout only.
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
		proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
	}

	/**
	 * Shows only the progress panel and marks the coming response as a replacement before asking
	 * for offset 0.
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
	 * start is an item offset, not a page number, so with 40 items loaded the URL ends in
	 * ?start=40&limit=20. The task runs on the HTTP pool and its result reaches responseCallback.
	 */
	private void requestItems(int start) {
		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		request.commonParams = MosApplication.getInstance().getCommonParams();
		request.url = ApiUrls.SPECIAL_URL + this.collectionId+ "?start=" + start
				+ "&limit=" + pageSize;
		request.parser = new SpecialParser();
		HttpTask task = new HttpTask(
				this,
				request, responseCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}

	private HttpCallback responseCallback = new HttpCallback() {
		@Override
		public void callback(Object... args) {
			// Ends the pull indicator first, so it stops whether the request succeeded or failed.
			listView.onRefreshComplete();
			// args[0] is the result code, where 0 means success, and on success args[2] holds the
			// parsed Specials.
			int code = (Integer) args[0];
			// 解析成功则加载数据
			if (code == 0) {
				Specials special = (Specials) args[2];
				//banner文本为空
				if(TextUtils.isEmpty(special.bannerTitle)){
					bannerTitle.setVisibility(View.GONE);
				}else{
					bannerTitle.setVisibility(View.VISIBLE);
					bannerTitle.setText(special.bannerTitle);
				}
				targetUri = special.bannerUri;
				ImageLoader.getInstance().displayImage(special.bannerImage, bannerImage,
						MosApplication.getInstance().getDisplayOptions(R.drawable.ic_banner_default));
				// items is reassigned only when null; otherwise the same list is cleared or
				// appended to, because collectionAdapter holds that list.
				if (items == null) {
					items = special.items;
				} else if (isPullRefresh) {
					items.clear();
					items.addAll(special.items);
				} else {
					items.addAll(special.items);
				}
				// 更新界面
				collectionAdapter.notifyDataSetChanged();
				progressPanel.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The empty view appears only when the merged list has no items.
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
				// 重置
				netStatusPanel.setVisibility(View.GONE);
				// 设置排版
				AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				// The header wraps the banner. If the list already has a header, it is removed and
				// added again, so it never appears twice.
				headerView.setLayoutParams(headerParams);
				if (listView.getRefreshableView() instanceof ListView) {
					ListView list = listView.getRefreshableView();
					if (list.getHeaderViewsCount() < 1) {
						listView.getRefreshableView().addHeaderView(headerView);
					} else {
						listView.getRefreshableView().removeHeaderView(
								headerView);
						listView.getRefreshableView().addHeaderView(headerView);
					}
				}
			} else {
				// Any nonzero code, on a first load or on a later page, hides the list and shows
				// the same connection-error text with the refresh button.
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
		// Position 1 opens the banner's targetUri from the last successful response. Any other
		// position casts the adapter item at that position to AppItem and opens its app page by
		// app id.
		if (position == 1) {
			Utils.startInternalActivityByUri(
					GameCollectionActivity.this, targetUri);
		}else{
			Utils.startInternalActivityByUri(
					GameCollectionActivity.this, "valmevex://appstore/app?id="+((AppItem) parent.getAdapter().getItem(position)).getAppInfo().getAppId());
		}
	}

	@Override
	public void onClick(View view) {
		// Only the refresh button is handled, and it restarts from the first page.
		switch (view.getId()) {
			case R.id.bt_refresh :
				reloadFirstPage();
				break;
		}
	}

	/**
	 * 全角转半角
	 */
	private static String toHalfWidth(String input) {
		// Maps the ideographic space U+3000 to an ASCII space and shifts U+FF01 to U+FF5E down by
		// 65248 (0xFEE0) to their ASCII forms, so fullwidth A, U+FF21, becomes U+0041 'A'. All
		// other characters are kept.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uff00' && c[i] < '\uff5f') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isPullRefresh = true;
		// Pull-down restarts at offset 0, and the callback replaces the list.
		requestItems(0);
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isPullRefresh = false;
		// Pull-up appends, so with 20 items loaded it requests start=20.
		requestItems(items.size());
	}
	@Override
	public final void onLastItemVisible() {
		// The toast shows only when the list's mode is PULL_FROM_START, the current pull is from
		// the end and canLoadMore is still true. canLoadMore is then cleared, so later calls stay
		// silent.
		if (this.listView.getMode() == Mode.PULL_FROM_START) {
			if (canLoadMore && this.listView.getCurrentMode() == Mode.PULL_FROM_END) {
				canLoadMore = false;
				Toast.makeText(this.getApplicationContext(), R.string.is_already_end,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onAppChanged(String packageName) {
		// Redraws the rows so they reflect the changed package, and the null check covers calls
		// made before the adapter exists.
		if (null != collectionAdapter) {
			collectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the entries put in onCreate under the same key. Because the key is the simple
		// class name, each map keeps at most one entry for this class.
		super.onDestroy();
		//移除对安装或卸载事件的监听
		ACNReceiver.listeners.remove(this.getClass().getSimpleName());
		UpdateReceiver.listeners.remove(this.getClass().getSimpleName());
	}

	@Override
	public final void onUpdateChanged(int status) {
		// Only statuses 0 and 2 refresh the list.
		if (null != collectionAdapter
				&& (status == 0
						|| status == 2)) {
			collectionAdapter.notifyDataSetChanged();
		}

	}
}
