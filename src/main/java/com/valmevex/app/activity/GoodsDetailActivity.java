/*
 * Shows one goods item, chosen by the numeric id query parameter of the launching URI, and lets a
 * logged-in user exchange points for it. onCreate finds the views, sizes the banner to the screen
 * width and calls loadGoodsDetail. detailCallback stores the parsed Goods in goods, which
 * bindGoods renders and which the exchange dialog, the signed exchange request and
 * exchangeCallback all read afterwards. refreshExchangeButton sets the button from the login state
 * and from the user's points against the price. It runs again after each exchange response and on
 * every resume once goods is loaded. Tapping exchange while logged out opens a login page instead
 * of the dialog.
 */
package com.valmevex.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.Goods;
import com.valmevex.app.parser.GoodsParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 
 * 礼券详情页
 * 
 */
public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Parsed from the URI, and stays 0 when the page opens without data.
	 */
	private int goodsId;

	
	LinearLayout progressPanel; // 加载进度条面板
	LinearLayout netStatusPanel; // 网络状态面板
	TextView refreshWarnText; // 刷新警告文本
	TextView nameText,priceText;
	private TitleBar titleBar;
	RelativeLayout contentPanel;

	

	private Button refreshButton, exchangeButton;
	private TextView noAppText;

	ImageView bannerImage;
	WebView descWebView;
	/**
	 * Kept so the banner height can be derived from the screen width.
	 */
	private LinearLayout.LayoutParams bannerParams;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);

		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		noAppText = (TextView) findViewById(R.id.tv_no_app);

		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.goods_detail));

		nameText = (TextView) findViewById(R.id.tv_goods_name);
		priceText = (TextView) findViewById(R.id.tv_price);
		bannerImage = (ImageView) findViewById(R.id.iv_goods_banner);
		bannerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.width = this.getResources().getDisplayMetrics().widthPixels;
		// Keeps the banner at a 1080:389 shape. For example, a 720 px wide screen gives
		// 720*389/1080 = 259 px after integer division.
		bannerParams.height = (bannerParams.width * 389) / 1080;
		bannerImage.setLayoutParams(bannerParams);

		descWebView = (WebView) findViewById(R.id.wv_des);
		descWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		descWebView.setVerticalScrollBarEnabled(false); // 垂直不显示
		
		contentPanel = (RelativeLayout) findViewById(R.id.rl_content);
		refreshButton.setOnClickListener(this);
		
		Uri uri = getIntent().getData();
		if (uri != null) {
			// Integer.parseInt throws NumberFormatException when the parameter is missing or is
			// not a number.
			goodsId = Integer.parseInt(uri.getQueryParameter("id"));
		}

		exchangeButton = (Button) findViewById(R.id.bt_exchange);
		exchangeButton.setOnClickListener(this);
		 
		// All views and listeners are set before the request is queued, because the callback fills
		// them in.
		loadGoodsDetail();
	}

	private void bindViews() {
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		noAppText = (TextView) findViewById(R.id.tv_no_app);

		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.goods_detail));

		nameText = (TextView) findViewById(R.id.tv_goods_name);
		priceText = (TextView) findViewById(R.id.tv_price);
		bannerImage = (ImageView) findViewById(R.id.iv_goods_banner);
		bannerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.width = this.getResources().getDisplayMetrics().widthPixels;
		bannerParams.height = (bannerParams.width * 389) / 1080;
		bannerImage.setLayoutParams(bannerParams);

		descWebView = (WebView) findViewById(R.id.wv_des);
		descWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		descWebView.setVerticalScrollBarEnabled(false); // 垂直不显示
		
		contentPanel = (RelativeLayout) findViewById(R.id.rl_content);
		refreshButton.setOnClickListener(this);
		
		Uri uri = getIntent().getData();
		if (uri != null) {
			goodsId = Integer.parseInt(uri.getQueryParameter("id"));
		}

		exchangeButton = (Button) findViewById(R.id.bt_exchange);
		exchangeButton.setOnClickListener(this);
		 
		loadGoodsDetail();
	}

	/**
	 * The caller must have loaded goods, because the price is read from it; onResume checks for
	 * this before calling.
	 */
	final void refreshExchangeButton() {
		if (!UserUtil.getUser().isLogin()) {
			// When logged out, the button invites the user to log in, and its enabled state is
			// left as it was.
			exchangeButton.setTextColor(getResources().getColor(
					R.color.color_f));
			exchangeButton.setText(getString(R.string.login_exchange));
		} else {
			// Only strictly fewer points disable the button. For example, 80 points against a
			// price of 100 disables it, while 100 against 100 enables it.
			if (UserUtil.getUser().getPoints() < goods.getPrice()) {
				exchangeButton.setTextColor(getResources().getColor(
						R.color.color_9));
				exchangeButton.setText(getString(R.string.not_enough_points));
				exchangeButton.setEnabled(false);
			} else {
				exchangeButton.setTextColor(getResources().getColor(
						R.color.color_f));
				exchangeButton.setText(getString(R.string.exchange_now));
				exchangeButton.setEnabled(true);
			}
		}
	}

	private void openLoginPage() {
		// A known user id with login type 0 goes to LoginActivity; every other case, including
		// having no user id, goes to PhoneLoginActivity.
		if (UserUtil.getUser().getUserId() > 0
				&& UserUtil.getUser().getLoginType() == 0) {
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
		} else {
			Intent login = new Intent(this, PhoneLoginActivity.class);
			startActivity(login);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void loadGoodsDetail() {
		// Shows the progress panel and hides the error panel before each attempt, so the retry
		// button can reuse this path.
		netStatusPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.VISIBLE);
		noAppText.setVisibility(View.GONE);

		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		request.headers = new HashMap<String, String>();		
		request.headers.putAll(MosApplication.getInstance().getHeaders());		
		// The goods id is added after a slash; with no URI data it ends in /0.
		request.url = ApiUrls.GOODS + "/" + goodsId;
		request.parser = new GoodsParser();
		HttpTask task = new HttpTask(this, request, detailCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}

	private HttpCallback detailCallback = new HttpCallback() {

		@Override
		public void onSuccess(Object obj) {
			// The field is overwritten even by a null result. In that case the progress panel
			// stays visible and nothing is bound.
			goods = (Goods) obj;
			if (goods != null) {
				progressPanel.setVisibility(View.GONE);
				contentPanel.setVisibility(View.VISIBLE);
				bindGoods(goods);
			}
		}

		@Override
		public void onError(int errorNo, String errorMsg) {
			// A failure brings up the error panel, whose refresh button calls loadGoodsDetail
			// again.
			showLoadError(errorMsg);
		}
	};
	
	/**
	 * Null until the first successful load, and shared by binding, the exchange flow and onResume.
	 */
	Goods goods;
	
	private void bindGoods(Goods goods) {
		nameText.setText(goods.getName());
		priceText.setText(""+goods.getPrice());
		
		ImageLoader.getInstance().displayImage(
				goods.getBanner(), bannerImage,
				MosApplication.getInstance()
						.getDisplayOptions(R.drawable.ic_banner_default));
		// The description is passed as HTML, with the UTF-8 charset named in the MIME type and no
		// base64 encoding.
		descWebView.loadData( goods.getDescription(),
				"text/html; charset=UTF-8", null);
		// The button depends on the freshly loaded price, so it is refreshed last.
		refreshExchangeButton();
	}
	
	private void reloadGoodsDetail() {
		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		request.headers = new HashMap<String, String>();
		request.headers.putAll(MosApplication.getInstance().getHeaders());
		request.url = ApiUrls.GOODS + "/" + goodsId;
		request.parser = new GoodsParser();
		HttpTask task = new HttpTask(this, request, detailCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}

	private void showLoadError(String message) {
		contentPanel.setVisibility(View.GONE);
		progressPanel.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.VISIBLE);
		refreshWarnText.setText(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_exchange:
			// Login is checked when the button is tapped; after a login on another page, onResume
			// updates the button label.
			if (UserUtil.getUser().isLogin()) {
				// The confirmation text puts the price between two strings, and only confirming
				// sends the exchange.
				DialogUtils.show(this,
						getString(R.string.warm_prompt),
						getString(R.string.use_in_this_exchange)
								+ goods.getPrice()
								+ getString(R.string.integral_make_sure_to_exchange),
						getString(R.string.ok), getString(R.string.cancel),
						new DialogUtils.ButtonListener() {

							@Override
							public void onConfirm(Dialog dialog) {
								requestExchange();
							}

							@Override
							public void onCancel(Dialog dialog) {

							}
						});
			} else {
				openLoginPage();
			}
			break;	

		case R.id.bt_refresh:
			loadGoodsDetail();
			break;

		}
	}

	// 兑换请求，已登录时加入签名头
	private void requestExchange() {
		// The signature is the MD5 of fixed strings, the client id, the user's token, the goods id
		// and SignConfig.SIGN_SUFFIX, in that order. It is always computed but is sent only while
		// the user is logged in.
		String signature = MD5Util.md5("YOUR_APP_ID"+ AppConfig.clientId+ UserUtil.getUser().getToken()
				+ goods.getId()+ "YOUR_CLIENT_SECRET" + SignConfig.SIGN_SUFFIX);
		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		// The goods id is appended straight to GOODS_EXCHANGE, without the slash used for the
		// detail URL.
		request.url = ApiUrls.GOODS_EXCHANGE + goods.getId();
		request.parser = new GoodsParser();
		request.method = 1;
		request.headers = new HashMap<String, String>();
		request.headers.putAll(MosApplication.getInstance().getHeaders());
		if (UserUtil.getUser().isLogin()) {
			request.headers.put("X-Lvan-Signature", signature);
		}
		
		HttpTask task = new HttpTask(this, request, exchangeCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
		
	}

	HttpCallback exchangeCallback = new HttpCallback() {
		@Override
		public void onSuccess(Object obj) {
			// The response body is not read. Instead the local balance is reduced by the price,
			// for example 500 − 100 = 400 points, and the button is checked again against the new
			// balance.
			UserUtil.getUser().setPoints(UserUtil.getUser().getPoints() - goods.getPrice());
			refreshExchangeButton();
			Toast.makeText(getApplicationContext(),
					getString(R.string.exchange_success_please),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(int errorNo, String errorMsg) {
			// An empty error message shows no toast, and the button is refreshed in either case.
			if (!TextUtils.isEmpty(errorMsg)) {
				Toast.makeText(getApplicationContext(), errorMsg,
						Toast.LENGTH_SHORT).show();
			}
			refreshExchangeButton();
		}

	};

	private void showExchangeDialog() {
		DialogUtils.show(this, getString(R.string.warm_prompt),
						getString(R.string.use_in_this_exchange)
								+ goods.getPrice()
								+ getString(R.string.integral_make_sure_to_exchange),
						getString(R.string.ok), getString(R.string.cancel),
						new DialogUtils.ButtonListener() {

							@Override
							public void onConfirm(Dialog dialog) {
								requestExchange();
							}

							@Override
							public void onCancel(Dialog dialog) {

							}
						});
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login or points may have changed on another page, so the button is worked out again.
		// Before the first load there is no price to compare against.
		if(goods != null){
			refreshExchangeButton();
		}
	}
}
