/*
 * Shows a user's invite screen and lets them share an invite link to WeChat or WeChat Moments. At
 * creation the views are looked up and, for a logged-in user, a signed request for the invite data
 * is queued on the HTTP thread pool while a loading panel is shown. The same five panels (bind,
 * login, network status, loading, share) are toggled, and each time the code changes them it
 * leaves exactly one visible, chosen from the login state, the stored phone number and whether
 * shareContent is set. Clicks route to login, phone binding, a reload, or one of two share paths
 * that both read shareContent.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.ShareContent;
import com.valmevex.app.parser.ResponseParser;
import com.valmevex.app.sdkshare.ShareConstants;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendActivity extends BaseActivity implements OnClickListener {

	LinearLayout bindPanel, loginPanel,  networkStatusPanel, loadingPanel;
	private LinearLayout momentShareLayout, wechatShareLayout;
	RelativeLayout shareLayout;
	TextView tipsText, myCodeText, refreshWarnText;
	ImageView qrCodeImage;
	/**
	 * Source of the title, text, image and link for both share paths; while it is null the
	 * visibility logic shows the network-status panel instead of the share layout.
	 */
	ShareContent shareContent;

	/**
	 * One callback instance, handed to every HttpTask that loadInviteCode starts, including
	 * reloads.
	 */
	private HttpCallback httpListener = new InviteCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		TitleBar titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.invite_friends));

		Button bindButton = (Button) findViewById(R.id.bt_band);
		Button loginButton = (Button) findViewById(R.id.bt_login);

		bindPanel = (LinearLayout) findViewById(R.id.ll_band);
		loginPanel = (LinearLayout) findViewById(R.id.ll_login);

		wechatShareLayout = (LinearLayout) findViewById(R.id.ll_share_to_wechat);
		momentShareLayout = (LinearLayout) findViewById(R.id.ll_share_to_moment);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		myCodeText = (TextView) findViewById(R.id.tv_mycode);
		qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
		networkStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);

		bindButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		wechatShareLayout.setOnClickListener(this);
		momentShareLayout.setOnClickListener(this);

		// Guests get no request here; which panel they see is decided when onResume runs.
		if (UserUtil.getUser().isLogin()) {
			loadInviteCode();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while the loading panel is visible, so a pending request keeps its spinner and
		// is not replaced by the network-status panel just because shareContent is still null.
		if (View.GONE == loadingPanel.getVisibility()) {
			if (!UserUtil.getUser().isLogin()) {
				bindPanel.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				loadingPanel.setVisibility(View.GONE);
				networkStatusPanel.setVisibility(View.GONE);
				loginPanel.setVisibility(View.VISIBLE);
			} else {
				// Logged in with an empty or null phone leads to the bind panel; with a phone but
				// no shareContent, the network-status panel; with both, the share layout.
				if (TextUtils.isEmpty(UserUtil.getUser().getPhone())) {
					bindPanel.setVisibility(View.VISIBLE);
					shareLayout.setVisibility(View.GONE);
					loginPanel.setVisibility(View.GONE);
					loadingPanel.setVisibility(View.GONE);
					networkStatusPanel.setVisibility(View.GONE);
				} else {
					if (null == shareContent) {
						bindPanel.setVisibility(View.GONE);
						shareLayout.setVisibility(View.GONE);
						loginPanel.setVisibility(View.GONE);
						loadingPanel.setVisibility(View.GONE);
						networkStatusPanel.setVisibility(View.VISIBLE);
					} else {
						bindPanel.setVisibility(View.GONE);
						shareLayout.setVisibility(View.VISIBLE);
						loginPanel.setVisibility(View.GONE);
						loadingPanel.setVisibility(View.GONE);
						networkStatusPanel.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Makes the loading panel the only visible one, then builds the request and hands it to the
	 * pool; it returns at once and the outcome arrives through httpListener.
	 */
	private void loadInviteCode() {
		bindPanel.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);
		loginPanel.setVisibility(View.GONE);
		networkStatusPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.VISIBLE);


		HttpRequest request = new HttpRequest();

		request.context = this.getApplicationContext();

		// MD5 over a fixed-order concatenation that includes the current user's token, so the
		// signature changes whenever the token or the order of the parts changes.
		String signature = MD5Util.md5("YOUR_APP_ID" + AppConfig.API_KEY + UserUtil.getUser().getToken()
				+ "YOUR_API_SECRET" + SignConfig.SIGN_SUFFIX);
		Map<String, String> header = new HashMap<String, String>();
		// The shared headers are copied into a new map, so adding the signature header below does
		// not change the application's own header map.
		header.putAll(MosApplication.getInstance().getHeaders());
		header.put("X-Lvan-Signature", signature);
		request.headers = header;

		request.url = ApiUrls.INVITE_FRIEND_URL;

		request.parser = new ResponseParser();

		HttpTask httpTask = new HttpTask(this, request, httpListener);
		ThreadManager.getInstance().getHttpPool().execute(httpTask);
	}

	/**
	 * Reuses the network-status panel as the error view and writes errorInfo into its warning
	 * text.
	 */
	void showError(String errorInfo) {
		bindPanel.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);
		loginPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.GONE);
		networkStatusPanel.setVisibility(View.VISIBLE);
		refreshWarnText.setText(errorInfo);
	}

	/**
	 * Repeats the view lookups and listener wiring done in onCreate, rebinding every view field to
	 * the current layout.
	 */
	private void initViews() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.invite_friends));

		Button bindButton = (Button) findViewById(R.id.bt_band);
		Button loginButton = (Button) findViewById(R.id.bt_login);

		bindPanel = (LinearLayout) findViewById(R.id.ll_band);
		loginPanel = (LinearLayout) findViewById(R.id.ll_login);

		wechatShareLayout = (LinearLayout) findViewById(R.id.ll_share_to_wechat);
		momentShareLayout = (LinearLayout) findViewById(R.id.ll_share_to_moment);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		myCodeText = (TextView) findViewById(R.id.tv_mycode);
		qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
		networkStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);

		bindButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		wechatShareLayout.setOnClickListener(this);
		momentShareLayout.setOnClickListener(this);
	}

	/**
	 * Same decision tree as onResume, runnable outside that lifecycle callback; it also does
	 * nothing while the loading panel is visible.
	 */
	void refreshViewState() {
		if (View.GONE == loadingPanel.getVisibility()) {
			if (!UserUtil.getUser().isLogin()) {
				bindPanel.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				loadingPanel.setVisibility(View.GONE);
				networkStatusPanel.setVisibility(View.GONE);
				loginPanel.setVisibility(View.VISIBLE);
			} else {
				if (TextUtils.isEmpty(UserUtil.getUser().getPhone())) {
					bindPanel.setVisibility(View.VISIBLE);
					shareLayout.setVisibility(View.GONE);
					loginPanel.setVisibility(View.GONE);
					loadingPanel.setVisibility(View.GONE);
					networkStatusPanel.setVisibility(View.GONE);
				} else {
					if (null == shareContent) {
						bindPanel.setVisibility(View.GONE);
						shareLayout.setVisibility(View.GONE);
						loginPanel.setVisibility(View.GONE);
						loadingPanel.setVisibility(View.GONE);
						networkStatusPanel.setVisibility(View.VISIBLE);
					} else {
						bindPanel.setVisibility(View.GONE);
						shareLayout.setVisibility(View.VISIBLE);
						loginPanel.setVisibility(View.GONE);
						loadingPanel.setVisibility(View.GONE);
						networkStatusPanel.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result shows nothing; any other result for request code 3, such as
		// RESULT_OK, shows the bind-success toast, and other codes fall through to the superclass.
		if (Activity.RESULT_CANCELED != resultCode) {
			switch (requestCode) {
			// Matches the request code passed when the bind screen is started in onClick.
			case 3:
				Toast.makeText(this.getApplicationContext(),
						getString(R.string.band_phone_success), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_login:
			// Example: userId 5 with loginType 0 opens LoginActivity; userId 5 with loginType 1,
			// or userId 0, opens PhoneLoginActivity.
			if (UserUtil.getUser().getUserId() > 0 && 0 == UserUtil.getUser().getLoginType()) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				Intent loginIntent = new Intent(this, PhoneLoginActivity.class);
				startActivity(loginIntent);
			}

			break;
		case R.id.bt_band:
			Intent bindIntent = new Intent(this, PhoneBindActivity.class);
			// The code 3 must stay in step with the case in onActivityResult, or the success toast
			// stops appearing.
			startActivityForResult(bindIntent, 3);
			break;
		case R.id.ll_share_to_wechat:
			shareToWechat();
			break;
		case R.id.ll_share_to_moment:
			shareToMoments();
			break;
		case R.id.bt_refresh:
			// Reload: loadInviteCode puts the loading panel back before the request is sent again.
			loadInviteCode();
			break;
		default:
			break;
		}
	}

	private void shareToMoments() {
		// Stops with a toast when the Moments client check fails, before shareContent is read.
		if ( ! ShareSDK.getPlatform(ShareConstants.MOMENTS_PLATFORM).isClientValid() ) {
			ToastUtil.show(getApplicationContext(), getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT);
			return;
		}
		// Title, image and link come from shareContent; no body text is set on this path.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shareContent.getTitle());
		oks.setImageUrl(shareContent.getImageUrl());
		oks.setUrl(shareContent.getUrl());

		// 启动分享GUI
		oks.setSilent(false);
		// The ShareCallback built with this activity receives the share outcome.
		oks.setCallback(new ShareCallback(this));
		// A fixed platform plus dialog mode shares straight to Moments instead of offering a
		// platform list.
		oks.setPlatform(ShareConstants.MOMENTS_PLATFORM);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();

		oks.show(this);
	}

	private void shareToWechat() {
		// Uses the same Moments platform check as shareToMoments before anything from shareContent
		// is read.
		if ( ! ShareSDK.getPlatform(ShareConstants.MOMENTS_PLATFORM).isClientValid() ) {
			ToastUtil.show(getApplicationContext(), getString(R.string.weixin_not_installed), Toast.LENGTH_SHORT);
			return;
		}

		// Shares directly through the WeChat platform with no OnekeyShare dialog; SHARE_WEBPAGE
		// sends a link built from the title, text, image and URL.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareContent.getTitle());
		sp.setText(shareContent.getText());
		sp.setImageUrl(shareContent.getImageUrl());
		sp.setUrl(shareContent.getUrl());
		sp.setShareType(Platform.SHARE_WEBPAGE);

		Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
		wechat.share(sp);
	}

}
