/*
 * Lists gift packages in a pull-to-refresh list, 20 at a time, for the list type given by the id
 * query parameter of the launching URI; the value "my" selects the user's own packages. initViews
 * calls showLoading, which shows the progress panel and requests offset 0. Pulling down sets
 * isRefreshing and reloads from 0, so the response replaces items; pulling up asks for the page at
 * items.size(), so it is appended. All responses land in listCallback, which switches between the
 * progress, error, list and empty views. Tapping a row opens the detail page for a result, and
 * result code 1 writes the returned exchange code into the matching row.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmevex.app.adapter.GiftPkgAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.GiftPkg;
import com.valmevex.app.parser.GiftPkgListParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼包列表页
 */
public class GiftPkgListActivity extends BaseGiftPkgActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
			PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2 {
	
	/**
	 * Taken from the id query parameter. Besides choosing the title and the endpoint, it is
	 * appended to the URL as it is.
	 */
	private String giftListType;
	private boolean isLoggedIn;
	
	public static final String SPECIAL_TYPE = "SPECIAL"; 
	/**
	 * Sent as limit. Pages are addressed by a start offset, not by a page number.
	 */
	private final int pageSize = 20;

	/**
	 * The same list object is handed to the adapter. The callback changes it in place and then
	 * notifies the adapter, so it must not be replaced with a new list.
	 */
	List items = new ArrayList();
	GiftPkgAdapter adapter;
	/**
	 * True when the next response should replace items rather than append to them. The first load
	 * relies on this starting value of true.
	 */
	boolean isRefreshing = true;
	/**
	 * Cleared when a page comes back empty after rows exist, and set back to true on every
	 * successful response.
	 */
	boolean hasMoreData = true;

	private TitleBar titleBar;
	PullToRefreshListView listView;
	LinearLayout progressPanel;
	TextView emptyView;
	LinearLayout netStatusPanel;
	private Button refreshButton;
	TextView refreshWarnText;
	private RelativeLayout loadingBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_pkg_list);
		Uri uri = getIntent().getData();
		if (uri != null) {
			giftListType = uri.getQueryParameter("id");
		}
		
		isLoggedIn = UserUtil.getUser().isLogin();

		initViews();
	}
	
	@Override
	protected void onResume() {
		// 如果未登录态切换到登录态，刷新数据
		if (!isLoggedIn && UserUtil.getUser().isLogin()) {
			isLoggedIn = true;
			// A login changes what the list holds, so the first page is fetched again and replaces
			// the rows.
			isRefreshing = true;
			loadGiftPkgs(0);			
		}

		super.onResume();

	}
	
	private void initViews() {
		loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		
		titleBar = (TitleBar)findViewById(R.id.iw_title_panel);
		
		// The literal "my" also switches loadGiftPkgs to GIFT_PACKAGE, which keeps the title and
		// the endpoint paired.
		if("my".equals(giftListType)){
			titleBar.setCenterTitle(getString(R.string.my_gift));
		}else{
			titleBar.setCenterTitle(getString(R.string.gift_pkg));
		}
		
		
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(emptyView);
		refreshButton.setOnClickListener(this);
		
		// showLoading already sends the first request, so every view it touches must be found
		// before this call.
		showLoading();
		
		// BOTH lets a pull-down reload the list and a pull-up load the next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		setLoadingLabels();
	}
	
	private void setLoadingLabels() {
		// The arguments (false, true) select only the bottom loading layout, so these labels apply
		// to pull-up paging and the top indicator keeps its own labels.
		ILoadingLayout proxy = listView.getLoadingLayoutProxy(false,
				true);
		proxy.setPullLabel(getString(R.string.pull_to_load_pull_label));
		proxy.setReleaseLabel(getString(R.string.pull_to_load_release_label));
		proxy.setRefreshingLabel(getString(R.string.pull_to_load_refreshing_label));
	}

	/**
	 * Shared by the first load, the retry button and onNewIntent. It puts the progress panel in
	 * front of the error panel, the list and the empty text, then requests offset 0.
	 */
	private void showLoading() {
		netStatusPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadGiftPkgs(0);
	}

	/**
	 * start is the offset of the first row wanted. For example, with 40 rows loaded, a pull-up
	 * sends limit=20&start=40.
	 */
	private void loadGiftPkgs(int start) {
		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		request.headers = new HashMap<String, String>();
		request.headers.putAll(MosApplication.getInstance().getHeaders());
		// 根据giftListType是否是my区分调用不同的API
		if ("my".equals(giftListType)) {
			request.url = ApiUrls.GIFT_PACKAGE + giftListType + "?limit=" + pageSize + "&start=" + start;
		} else {
			request.url = ApiUrls.GIFT_PACKAGE_LIST + giftListType + "?limit=" + pageSize + "&start=" + start;
		}
		request.parser = new GiftPkgListParser();
		HttpTask task = new HttpTask(this, request, listCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}

	private HttpCallback listCallback = new HttpCallback() {

		@Override
		public void onSuccess(Object obj) {
			if (isDestroyed()) {
				return;
			}

			// Before any rows exist, the progress panel is swapped for the list with the empty
			// text showing. The final visibility is worked out again below, once items has been
			// updated.
			if (items.size() == 0) {
				progressPanel.setVisibility(View.GONE);
				netStatusPanel.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}

			hasMoreData = true;
			List list = (List) obj;

			// A null or empty page on top of existing rows marks the end and shows a toast. On an
			// empty list it falls through, and the empty text is shown.
			if (list == null || 0 >= list.size()) {
				if (items.size() > 0) {
					hasMoreData = false;
					Toast.makeText(getApplicationContext(), R.string.is_already_end, Toast.LENGTH_SHORT).show();
				}
			}	
			
			// With isRefreshing set, the old rows are dropped even when the new page is empty.
			if (isRefreshing)
				items.clear();
			if (list != null)
				items.addAll(list);
			// The adapter is created once around items, and later responses only notify it.
			if (adapter == null) {
				adapter = new GiftPkgAdapter(GiftPkgListActivity.this, items);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			
			progressPanel.setVisibility(View.GONE);
			netStatusPanel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);

			// Ends the pull indicator for a pull and for a plain load alike.
			listView.onRefreshComplete();
		}

		@Override
		public void onError(int errorNo, String errorMsg) {
			if (isDestroyed()) {
				return;
			}

			// An error hides the list and shows the retry panel with the given message. Rows
			// already in items are kept for when the list is shown again.
			showWarning(errorMsg);
			listView.onRefreshComplete();
		}
	};

	private void showWarning(String message) {
		progressPanel.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		refreshWarnText.setText(message);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		GiftPkg item = (GiftPkg)parent.getAdapter().getItem(position);
		try {
			// Opens the detail page through the custom URI it parses, with the row's id as the id
			// parameter. setPackage keeps the intent inside this app.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("valmevex://appstore/gift-package?id=" + item.getId()));
			intent.setPackage(getPackageName());
			// Request code 1 is passed, but onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.open_failed), Toast.LENGTH_SHORT).show();
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 comes from GiftPkgDetailActivity.onCodeReceived with the id and code
		// extras. For example, id 42 finds the row whose id is 42 and stores the code on it so the
		// row can show it.
		if (resultCode == 1) {
			int id = data.getIntExtra("id", 0);
			// A missing id extra reads as 0 and is ignored.
			if (id > 0) {
				for (GiftPkg item : (List<GiftPkg>)items) {
					if (id == item.getId()) {
						item.setExchangeCode(data.getStringExtra("code"));
						break;
					}
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_refresh:
			showLoading();
			break;
		}
	}

	@Override
	public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefreshing = true;
		loadGiftPkgs(0);
	}

	@Override
	public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefreshing = false;
		// The next page starts at the current row count, so a short page is handled. For example,
		// 20 + 15 rows gives start 35.
		loadGiftPkgs(items.size());
	}

	@Override
	public final void onLastItemVisible() {
		// Clearing hasMoreData means the toast shows only once, until the next successful response
		// sets the flag again.
		if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getMode() && hasMoreData && listView.getCurrentMode() == Mode.PULL_FROM_END) {
			hasMoreData = false;
			Toast.makeText(getApplicationContext(), R.string.is_already_end, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Requests the first page again, using the list type read in onCreate.
		showLoading();
	}
	
	@Override
	protected final void onCodeReceived(String code) {
		// Only redraws the rows; the code itself is not stored here.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}	
	
	@Override
	protected final View getLoadingView() {
		return loadingBar;
	}
	
}
