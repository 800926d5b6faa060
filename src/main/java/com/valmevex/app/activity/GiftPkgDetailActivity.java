/*
 * Shows one gift package, chosen by the id query parameter of the launching URI, and lets the user
 * claim or use it through pickGift. onCreate and onNewIntent both read the id and call
 * loadGiftPkg, which queues a request on the shared HTTP pool. detailCallback stores the parsed
 * GiftPkg in giftPkg, and bindGiftPkg copies it into the views. onResume loads again if the user
 * has logged in since the page opened. When onCodeReceived gets a non-empty code, the page returns
 * result code 1 with the package id and code, and the list page uses them to update its row.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.GiftPkg;
import com.valmevex.app.parser.GiftPkgParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 礼包详情页面
 */
public class GiftPkgDetailActivity extends BaseGiftPkgActivity implements
		View.OnClickListener {
	TextView contentText;
	TextView methodText;
	TextView introText;
	TextView nameText;
	TextView startTimeText;
	TextView endTimeText;
	ImageView logoImage;
	Button getButton;
	GiftPkg giftPkg;
	/**
	 * Read from the id query parameter and stays null when the page opens without URI data. It
	 * goes into both the request URL and the signed string.
	 */
	private String giftId;
	private RelativeLayout loadingBar;
	/**
	 * Login state seen at creation. This class only ever moves it from false to true, so a login
	 * triggers at most one reload from onResume.
	 */
	private boolean isLoggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_pkg_detail);
		Uri uri = getIntent().getData();
		if (uri != null) {
			giftId = uri.getQueryParameter("id");
		}
		isLoggedIn = UserUtil.getUser().isLogin();

		((TitleBar) this.findViewById(R.id.iw_title_panel))
				.setCenterTitle(getString(R.string.gift_detail));

		// The views must be found before loadGiftPkg runs, because its callback writes into these
		// fields.
		bindViews();		
		loadGiftPkg();
	}

	@Override
	protected void onResume() {
		// 如果未登录态切换到登录态，刷新数据
		if (!isLoggedIn && UserUtil.getUser().isLogin()) {
			// Set before reloading so that a later resume does not start a second request for the
			// same login.
			isLoggedIn = true;
			loadGiftPkg();
		}

		super.onResume();

	}

	private void bindViews() {
		contentText = (TextView) this.findViewById(R.id.tv_content);
		methodText = (TextView) this.findViewById(R.id.tv_method);
		introText = (TextView) this.findViewById(R.id.tv_intro);
		nameText = (TextView) this.findViewById(R.id.tv_name);
		startTimeText = (TextView) this.findViewById(R.id.tv_start_time);
		endTimeText = (TextView) this.findViewById(R.id.tv_end_time);

		logoImage = (ImageView) this.findViewById(R.id.iv_logo);
		getButton = (Button) this.findViewById(R.id.bt_get);
		loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
		getButton.setOnClickListener(this);
	}

	private void bindGiftPkg() {
		nameText.setText(giftPkg.getName());
		endTimeText.setText(this.getString(R.string.endline_is)
				+ giftPkg.getEndTime());
		startTimeText.setText(this.getString(R.string.start_time)
				+ giftPkg.getStartTime());

		contentText.setText(giftPkg.getContent());
		methodText.setText(giftPkg.getMethod());
		introText.setText(giftPkg.getIntro());

		// With no exchange code yet, the button offers to get the package; once a code exists, it
		// offers to use it.
		if (TextUtils.isEmpty(giftPkg.getExchangeCode())) {
			getButton.setText(this.getString(R.string.get));
		} else {
			getButton.setText(this.getString(R.string.use));
		}

		// 加载礼包图标
		ImageLoader.getInstance().displayImage(giftPkg.getLogo(), logoImage,
				MosApplication.getInstance()
						.getDisplayOptions(R.drawable.ic_thumb_default_small));
	}

	@Override
	public void onClick(View v) {
		// Passes the bound package to the inherited pickGift. Until the first load succeeds,
		// giftPkg is still null.
		pickGift(giftPkg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() pointing at the latest launch. The id
		// changes only when the new intent carries data; otherwise the previous gift is loaded
		// again.
		setIntent(intent);
		if (intent.getData() != null) {
			giftId = intent.getData().getQueryParameter("id");
		}
		loadGiftPkg();
	}

	private void loadGiftPkg() {
		HttpRequest request = new HttpRequest();
		request.context = this.getApplicationContext();
		request.headers = new HashMap<String, String>();
		// Headers are copied into a fresh map, so adding the signature header below leaves the
		// application's own header map unchanged.
		request.headers.putAll(MosApplication.getInstance().getHeaders());
		
		// 已登录时加入签名头
		if (UserUtil.getUser().isLogin()) {
			// The signature is the MD5 of fixed strings, the client id, the user's token, the gift
			// id and SignConfig.SIGN_SUFFIX, joined in that order. Changing the order or any part
			// changes the digest.
			String signature = MD5Util.md5("YOUR_APP_ID" + AppConfig.clientId + UserUtil.getUser().getToken()+ giftId + "YOUR_CLIENT_SECRET" +  SignConfig.SIGN_SUFFIX) ;
			request.headers.put("X-Lvan-Signature", signature);
		}
		
		request.url = ApiUrls.GIFT_PACKAGE + giftId;
		request.parser = new GiftPkgParser();
		HttpTask task = new HttpTask(this, request, detailCallback);
		ThreadManager.getInstance().getHttpPool().execute(task);
	}

	private HttpCallback detailCallback = new HttpCallback() {
		@Override
		public void onSuccess(Object obj) {
			// The response can arrive after the activity is destroyed, and binding views is
			// skipped in that case.
			if (isDestroyed()) {
				return;
			}

			GiftPkg item = (GiftPkg) obj;			
			// A null parse result keeps whatever gift was bound before.
			if (item != null) {
				// 加载礼包详细
				giftPkg = item;
				bindGiftPkg();
			}
		}

		// Errors are ignored, so the views keep their previous content.
		@Override
		public void onError(int errorNo, String errorMsg) {
		}
	};
	
	@Override
	protected final void onCodeReceived(String code) {
		// A null or empty code changes nothing and sets no result.
		if (!TextUtils.isEmpty(code)) {
			getButton.setText(this.getString(R.string.use));
			Intent data = new Intent();
			data.putExtra("id", giftPkg.getId());
			data.putExtra("code", code);
			// Result code 1 with the id and code extras is exactly what
			// GiftPkgListActivity.onActivityResult checks for before storing the code on the
			// matching row.
			setResult(1, data);
		}
	}	
	
	/**
	 * Hands the rl_loading_bar view to the base class through this override.
	 */
	@Override
	protected final View getLoadingView() {
		return loadingBar;
	}
	
}
