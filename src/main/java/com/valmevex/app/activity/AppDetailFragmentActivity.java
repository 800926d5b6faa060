/*
 * Shows one app's details. The app id comes from the launching intent's data URI, loadAppDetail
 * fetches the record on the HTTP pool, and requestListener fills the header, restores the
 * favourite state and builds the two tabs when the response succeeds. The collect button stays
 * hidden until that success, so its handler can read appInfo. Favourites are stored through the
 * collect DAO with type 3, and the collected flag mirrors whether that row exists. A failed
 * request swaps the progress panel for a retry panel whose button reruns the same load.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.PopupWindow.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.adapter.TabsAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.collect.LvanAnalyticsAgent;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.fragment.AppDetailCommentFragment;
import com.valmevex.app.fragment.AppDetailContentFragment;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.CollectInfo;
import com.valmevex.app.parser.AppParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.ShareDialog;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpResponse;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.Result;
import com.valmevex.common.pool.ThreadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppDetailFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Type value stored with every favourite this screen writes or queries, so lookups match only
	 * entries saved with this type.
	 */
	private static final int COLLECT_TYPE = 3;
	public static final int REQUEST_CODE = 101;

	ImageView iconView;
	TextView nameText;
	TextView sizeText;
	TextView versionText;
	TextView countText;
	// tab标签
	TabHost tabHost;
	ViewPager viewPager;
	RadioButton tabButtons[];
	TabsAdapter tabsAdapter;
	private TitleBar titleBar;

	ImageButton giftButton;

	private ImageButton shareButton;
	ImageView shareMenuTag;
	RatingBar ratingBar;
	ImageButton collectButton;
	/**
	 * Mirrors whether a favourite row exists. It is set by loadCollectState and flipped only after
	 * a DAO insert or delete reports a positive result.
	 */
	boolean collected = false;

	AppInfo appInfo;

	private String appId;
	private ShareDialog shareDialog;

	LinearLayout progressPanel;
	LinearLayout netStatusPanel;
	private Button refreshButton;
	TextView refreshWarnText;
	RelativeLayout appInfoLayout;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_detail);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if(uri != null) {
			// Only the id query parameter of the data URI is read; other parts of the intent are
			// not used.
			appId = uri.getQueryParameter("id");
		}
		initViews();
		loadAppDetail();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ib_gift:
			// Opens the gift list through an internal URI carrying this app's id, so appInfo must
			// already be loaded here.
			Utils.startInternalActivityByUri(this, "valmevex://appstore/gift-packages/game?id=" + appInfo.getAppId());
			break;
		case R.id.bt_refresh:
			loadAppDetail();
			break;
		case R.id.bt_detail_share:
		    // The share dialog is built once, on the first click after appInfo has loaded, and
		    // then reused. Before the load, the click only records the event.
		    LvanAnalyticsAgent.onEvent("AS", appId);
			if(shareDialog == null && appInfo != null) {
				shareDialog = new ShareDialog(this, appInfo.getName(), appInfo.getIconUrl(), 0);
				shareDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});
			}
			// shareMenuTag is made visible and passed to show. Nothing here hides it again, since
			// the dismiss listener is empty.
			if(shareDialog != null && !shareDialog.isShowing()) {
				shareMenuTag.setVisibility(View.VISIBLE);
				shareDialog.show(shareMenuTag);
			}
			break;
		case R.id.ib_original_collect:
		    LvanAnalyticsAgent.onEvent("AF", String.valueOf(appInfo.getAppId()));
			CollectInfo collectInfo = new CollectInfo();
			collectInfo.setId(appInfo.getAppId());
			collectInfo.setType(COLLECT_TYPE);
			// Only the add path fills title, image and time. Removal needs just the id and type
			// set above.
			if(!collected) {
				String title;
				// The title is the part after the last dot when the name has one. For example,
				// "a.b.Game" gives lastIndexOf 3 and substring(4) "Game". Empty or dot-free names
				// are kept whole.
				if(TextUtils.isEmpty(appInfo.getName()) || !appInfo.getName().contains(".")) {
					title = appInfo.getName();
				} else {
					title = appInfo.getName().substring(appInfo.getName().lastIndexOf(".")+1);
				}

				collectInfo.setTitle(title);
				collectInfo.setImageUrl(appInfo.getIconUrl());
				collectInfo.setTime(Utils.getTime());
				addCollect(collectInfo);
			}
			else {
				removeCollect(collectInfo);
			}
			break;
		}
	}

	private void addCollect(CollectInfo collect) {
		// A positive row id counts as success, and only then is the flag toggled and the icon
		// redrawn. A failed insert leaves the state unchanged and shows a toast.
		long rowId = DaoFactory.createCollectInfoDao().insert(getApplicationContext(), collect);
		if(rowId > 0) {
			collected = !collected;
			updateCollectIcon(collected);
		}
		else {
			ToastUtil.show(getApplicationContext(), getString(R.string.collect_failed), Toast.LENGTH_SHORT);
		}
	}

	private void removeCollect(CollectInfo collect) {
		// Follows the same contract as addCollect, using the delete count in place of a row id.
		// Zero rows removed keeps collected as it was and shows the cancel-failed toast.
		long rowId = DaoFactory.createCollectInfoDao().delete(getApplicationContext(), collect);
		if(rowId > 0) {
			collected = !collected;
			updateCollectIcon(collected);
		}
		else {
			ToastUtil.show(getApplicationContext(), getString(R.string.cancel_failed), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The pressed drawable marks a stored favourite and the normal drawable marks an absent one.
	 */
	private void updateCollectIcon(boolean collected) {
		if(collected) {
			collectButton.setImageResource(R.drawable.btn_favorite_pressed);
		}
		else {
			collectButton.setImageResource(R.drawable.btn_favorite_normal);
		}
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		iconView = (ImageView) findViewById(R.id.iv_iad_icon);
		giftButton = (ImageButton) findViewById(R.id.ib_gift);
		countText = (TextView) findViewById(R.id.tv_iad_count);
		nameText = (TextView) findViewById(R.id.tv_iad_name);
		versionText = (TextView) findViewById(R.id.tv_iad_ver);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		viewPager = (ViewPager) findViewById(R.id.pager);
		titleBar.setCenterTitle(getString(R.string.app_detail));
		sizeText = (TextView) findViewById(R.id.tv_iad_size);
		shareButton = (ImageButton) findViewById(R.id.bt_detail_share);
		collectButton = (ImageButton) findViewById(R.id.ib_original_collect);
		// Kept hidden until a successful load, because its click handler dereferences appInfo.
		collectButton.setVisibility(View.GONE);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shareMenuTag = (ImageView) findViewById(R.id.iv_detail_menu_tag_share);
		ratingBar = (RatingBar) findViewById(R.id.rb);
		appInfoLayout = (RelativeLayout) findViewById(R.id.rl_appinfo);
		progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		
		// Sharing is offered only when the application holds a non-empty list of share APIs.
		List wxApis = MosApplication.getInstance().getWxApis();
		if(wxApis != null && !wxApis.isEmpty()) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
	}

	private void setupTabs() {
		// The tabButtons guard stops a later reload from adding the tabs twice. Both fragments get
		// the same bundle, holding the appInfo from the first successful load.
		if(tabButtons == null) {
			tabHost.setup();
			tabButtons = new RadioButton[2];
			tabButtons[0] = createTabButton(getString(R.string.software_introduce));
			tabButtons[1] = createTabButton(getString(R.string.comment));
			tabsAdapter = new TabsAdapter(this, tabHost, viewPager, tabButtons);
			Bundle appInfoBundle = new Bundle();
			appInfoBundle.putSerializable("app", appInfo);
			tabsAdapter.addTab(tabHost.newTabSpec("tab1").setIndicator(tabButtons[0]), AppDetailContentFragment.class, appInfoBundle);
			tabsAdapter.addTab(tabHost.newTabSpec("tab2").setIndicator(tabButtons[1]), AppDetailCommentFragment.class, appInfoBundle);
			tabHost.setCurrentTabByTag("tab1");
			tabsAdapter.bindTabHost(tabHost);
			tabHost.getTabWidget().setBackgroundResource(R.drawable.bg_tab_bg_p);
		}
	}

	private void bindAppInfo() {
		// Header fields are filled only when the package name is non-empty. Otherwise the header
		// keeps whatever it showed before.
		if(!TextUtils.isEmpty(appInfo.getPackageName())) {
			if(appInfo.hasGift()) {
				giftButton.setVisibility(View.VISIBLE);
			} else {
				giftButton.setVisibility(View.GONE);
			}
			// For a count of 12 this shows "(12" followed by the num string.
			countText.setText("(" + appInfo.getCount() + getString(R.string.num));
			nameText.setText(appInfo.getName());
			sizeText.setText(StringUtil.readableFileSize(appInfo.getSize() + ""));
			versionText.setText(appInfo.getVersionName());
			// The URL tag and default icon are set before the image loader is called, so the view
			// shows a placeholder first.
			iconView.setTag(appInfo.getIconUrl());
			iconView.setImageResource(R.drawable.ic_default);
			ratingBar.setRating(appInfo.getRating());
			ImageLoader.getInstance().displayImage(appInfo.getIconUrl(), iconView, MosApplication.getInstance().getDisplayOptions(R.drawable.ic_thumb_default_small));
		}
	}

    private void loadCollectState() {
		CollectInfo collect = new CollectInfo();
		collect.setId(appInfo.getAppId());
		collect.setType(COLLECT_TYPE);
		// A positive query count means a favourite with this id and type exists.
		if(DaoFactory.createCollectInfoDao().query(getApplicationContext(), collect) > 0) {
			collected = true;
		}
		else {
			collected = false;
		}
	}

	private void showNetError(String error) {
		progressPanel.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.VISIBLE);
		refreshWarnText.setText(error);
	}

	private void loadAppDetail() {
		// Hides the content and the error panel and shows progress, so a retry starts from the
		// same state as the first load.
		appInfoLayout.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.VISIBLE);
		HttpRequest request = new HttpRequest();
		request.context = getApplicationContext();
		request.tag = MosApplication.getInstance().getRequestTag();
		// The related_apps embed is requested along with the detail. AppParser turns the body into
		// the Result that onComplete reads.
		request.url = ApiUrls.APP_DETAIL_URL +  appId + "?embed=related_apps";
		request.parser = new AppParser();
		HttpTask httpTask = new HttpTask(this, request, requestListener);
		ThreadManager.getInstance().getHttpPool().execute(httpTask);
	}

	private HttpCallback requestListener = new HttpCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(Context context, HttpRequest request, HttpResponse response) {
			progressPanel.setVisibility(View.GONE);
			// A response is applied only when its tag equals the application's current request
			// tag. Otherwise only the progress panel is hidden.
			if(request.tag == MosApplication.getInstance().getRequestTag()) {
				if(response.status.success) {
					appInfo = ((Result<AppInfo>)response).data;
					// Order matters here. The collect state is loaded before the icon is drawn and
					// the button revealed, and bindAppInfo and setupTabs need appInfo set first.
					loadCollectState();
					updateCollectIcon(collected);
					collectButton.setVisibility(View.VISIBLE);
					bindAppInfo();
					setupTabs();
					appInfoLayout.setVisibility(View.VISIBLE);
				} else {
					// The error text is the status message followed by its code in parentheses,
					// for example "Timeout (408)".
					showNetError(response.status.message + " (" + response.status.code + ")");
				}
			}
		}
	};
}
