/*
 * Binds a phone number to the logged-in user's account in two steps: request an SMS code, then
 * submit the phone and code. Clicks reach onClick, which sends the code through SendCodeTask or
 * validates input and queues an HttpTask on the shared HTTP pool. Each request carries an MD5 sign
 * built by joining fixed fields in a set order, with the same values also sent as parameters.
 * Replies go to callback objects built with this activity, and the shared view fields and
 * countDownTask hold the screen state between requests.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.store.R;
import com.valmevex.app.tasks.SendCodeTask;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.util.ValidateUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;

import java.util.HashMap;

/**
 * 绑定手机号界面
 * 
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText authCodeInput;
	EditText phoneInput;
	TextView verifyTextView;
	private Button loginButton;
	RelativeLayout loadingBar;
	/**
	 * Null while no countdown runs; startCountDown sets it and stopCountDown cancels and clears
	 * it.
	 */
	CountDownTimerTask countDownTask;

	private MosApplication mosApplication = MosApplication.getInstance();

	/**
	 * Both callbacks are made once per activity and reused by every request it sends.
	 */
	private HttpCallback verifyCodeCallback = new BindCodeCallback(this);
	private HttpCallback bindResultCallback = new BindResultCallback(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bind);
		
		// Views must be found first, because bindClickListeners dereferences them.
		findViews();

		bindClickListeners();
	}
	
	private void bindClickListeners() {
		// Clicks on the two input fields reach onClick but fall to the default branch and do
		// nothing.
		phoneInput.setOnClickListener(this);

		authCodeInput.setOnClickListener(this);

		verifyTextView.setOnClickListener(this);

		loginButton.setOnClickListener(this);
	}

	/**
	 * 把所有View都find出来
	 */
	private void findViews() {
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.bind_phone));

		authCodeInput = (EditText) findViewById(R.id.et_authcode);
		phoneInput = (EditText) findViewById(R.id.et_username);
		verifyTextView = (TextView) findViewById(R.id.tv_verify);
		loginButton = (Button) findViewById(R.id.bt_login);
		loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_login:// 登录
			validateAndBind();
			break;
		case R.id.tv_verify:
			sendVerifyCode();
			break;
		default:
			break;
		}
	}

	private void sendVerifyCode() {
		// 检查手机号是否合法
		String phone = phoneInput.getText().toString().trim();
		StringBuffer phoneInfo = new StringBuffer();
		// On failure the helper leaves its message in phoneInfo, which is then shown as a toast.
		if (!ValidateUtil.verifyPhoneValidate(phone, phoneInfo)) {
			showError(phoneInfo.toString());
		} else {
			if (NetUtils.hasNetwork(getApplicationContext())) {
				// 发送短信验证码
				SendCodeTask sendCodeTask = new SendCodeTask(
						getApplicationContext());

				// The sign covers app id, channel, phone, secret and suffix in this exact order;
				// reordering or adding a field changes the hash.
				String signText = "YOUR_APP_ID" + AppConfig.CHANNEL + phone
						+ "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX;
				String sign = MD5Util.md5(signText);

				sendCodeTask.addParam("sign", sign);
				sendCodeTask.addParam("phone", phone);
				sendCodeTask.addParam("channel", AppConfig.CHANNEL);
				sendCodeTask.addParam("appid", "YOUR_APP_ID");
				sendCodeTask.addParam("deviceno",
						Utils.getDeviceId(getApplicationContext()));
				sendCodeTask.setCallback(verifyCodeCallback);
				sendCodeTask.execute();

				// The verify link stays disabled from here until showError or stopCountDown turns
				// it back on, so the code cannot be requested again during the countdown.
				verifyTextView.setClickable(false);
				startCountDown();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.net_connect_failed_please_retry_after_check),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Validation is ordered: phone first, then code, so if both are invalid only the phone message
	 * shows.
	 */
	private void validateAndBind() {
		// 检查手机号是否合法
		String phone = phoneInput.getText().toString().trim();
		// 检查验证码是否合法
		String authCode = authCodeInput.getText().toString().trim();

		StringBuffer phoneInfo = new StringBuffer();
		StringBuffer authCodeInfo = new StringBuffer();

		if (!ValidateUtil.verifyPhoneValidate(phone, phoneInfo)) {
			showError(phoneInfo.toString());
		} else if (!ValidateUtil.verifyAuthCodeValidate(authCode, authCodeInfo)) {
			showError(authCodeInfo.toString());
		} else {
			// 检查网络状况
			if (NetUtils.hasNetwork(getApplicationContext())) {
				// These re-read the same trimmed text already checked above.
				String phone1 = phoneInput.getText().toString().trim();
				String authcode1 = authCodeInput.getText().toString().trim();

				// Unlike the SMS sign, this one inserts the user token between channel and phone;
				// a null user from UserUtil.getUser() would throw here.
				String signText = "YOUR_APP_ID" + AppConfig.CHANNEL
						+ UserUtil.getUser().getToken()
				+ phone1 + authcode1 + "YOUR_APP_SECRET"
				+ SignConfig.SIGN_SUFFIX;
				String sign1 = MD5Util.md5(signText);

				HttpRequest httpRequest = new HttpRequest();
				// 请求地址
				httpRequest.url = ApiUrls.BIND_PHONE;
				httpRequest.context = getApplicationContext();
				// 请求方法
				httpRequest.method = 1;
				// 返回的数据将会分析，然后给下面的callback
				httpRequest.parser = new LoginParser();

				httpRequest.headers = mosApplication.getHeaders();

				// The parameters repeat every signed value, plus deviceno, which is not part of
				// the sign.
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				// 放入authcode
				paramsMap.put("code", authcode1);
				paramsMap.put("token", UserUtil.getUser().getToken());
				// 放入手机号
				paramsMap.put("phone", phone1);
				paramsMap.put("deviceno",
						Utils.getDeviceId(getApplicationContext()));
				paramsMap.put("channel", AppConfig.CHANNEL);
				paramsMap.put("appid", "YOUR_APP_ID");

				paramsMap.put("sign", sign1);

				httpRequest.params = paramsMap;

				HttpTask httpTask = new HttpTask(PhoneBindActivity.this,
						httpRequest, bindResultCallback);
				// The request runs on a pool thread, and its parsed reply is handed to
				// bindResultCallback.
				ThreadManager.getInstance().getHttpPool().execute(httpTask);

				verifyTextView.setClickable(false);

				// The loading bar stays visible until something hides it, such as showError.
				loadingBar.setVisibility(View.VISIBLE);

			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.net_connect_failed_please_retry_after_check),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 用输入框里的手机号和验证码提交绑定请求 */
	private void submitBind() {
		// Sends the same signed bind request as validateAndBind but skips validation, the network
		// check and the UI changes.
		String phone1 = phoneInput.getText().toString().trim();
		String authcode1 = authCodeInput.getText().toString().trim();


		String signText = "YOUR_APP_ID" + AppConfig.CHANNEL + UserUtil.getUser().getToken()+ phone1 + authcode1
				+ "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX;
		String sign1 = MD5Util.md5(signText);

		HttpRequest httpRequest = new HttpRequest();
		// 请求地址
		httpRequest.url = ApiUrls.BIND_PHONE;
		httpRequest.context = getApplicationContext();
		// 请求方法
		httpRequest.method = 1;
		// 返回的数据将会分析，然后给下面的callback
		httpRequest.parser = new LoginParser();

		httpRequest.headers = mosApplication.getHeaders();

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// 放入authcode
		paramsMap.put("code", authcode1);
		paramsMap.put("token", UserUtil.getUser().getToken());
		// 放入手机号
		paramsMap.put("phone", phone1);
		paramsMap.put("deviceno",
				Utils.getDeviceId(getApplicationContext()));
		paramsMap.put("channel", AppConfig.CHANNEL);
		paramsMap.put("appid", "YOUR_APP_ID");

		paramsMap.put("sign", sign1);

		httpRequest.params = paramsMap;

		HttpTask httpTask = new HttpTask(PhoneBindActivity.this,
				httpRequest, bindResultCallback);
		ThreadManager.getInstance().getHttpPool()
				.execute(httpTask);
	}

	
	/**
	 * 绑定请求
	 */
	private void postBindRequest(String phone, String authcode) {
		// Same request again, but the phone and code come from the arguments rather than the input
		// fields.
		String signText = "YOUR_APP_ID" + AppConfig.CHANNEL + UserUtil.getUser().getToken()
				+ phone + authcode
				+ "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX;
		String sign = MD5Util.md5(signText);
		
		HttpRequest httpRequest = new HttpRequest();
		// 请求地址
		httpRequest.url = ApiUrls.BIND_PHONE;
		httpRequest.context = getApplicationContext();
		// 请求方法
		httpRequest.method = 1;
		// 返回的数据将会分析，然后给下面的callback
		httpRequest.parser = new LoginParser();
		
		httpRequest.headers = mosApplication.getHeaders();

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// 放入authcode
		paramsMap.put("code", authcode);
		paramsMap.put("token", UserUtil.getUser().getToken());
		// 放入手机号
		paramsMap.put("phone", phone);
		paramsMap.put("deviceno",
				Utils.getDeviceId(getApplicationContext()));
		paramsMap.put("channel", AppConfig.CHANNEL);
		paramsMap.put("appid", "YOUR_APP_ID");

		paramsMap.put("sign", sign);

		httpRequest.params = paramsMap;

		HttpTask httpTask = new HttpTask(this,
				httpRequest, bindResultCallback);
		ThreadManager.getInstance().getHttpPool().execute(httpTask);
	}
	
	/**
	 * Puts the screen back into an editable state (hides loading, re-enables the verify link)
	 * before showing the message, so every failure path leaves the form usable.
	 */
	final void showError(String error) {
		loadingBar.setVisibility(View.GONE);
		verifyTextView.setClickable(true);
		ToastUtil.show(this, error, Toast.LENGTH_SHORT);
	}

	private void startCountDown() {
		// A new task replaces the field each time, so stopCountDown only cancels the most recent
		// one.
		countDownTask = new CountDownTimerTask(this);
		countDownTask.start();
	}

	void stopCountDown() {
		// The null check makes a second call a no-op, and clearing the field lets the next
		// startCountDown begin afresh.
		if (null != countDownTask) {
			countDownTask.cancel();
			countDownTask = null;
			// Restores the resend label and colour, and re-enables the link for another code
			// request.
			verifyTextView.setText(R.string.resend);
			verifyTextView.setTextColor(getResources().getColor(R.color.color_cecece));
			verifyTextView.setClickable(true);
		}
	}
	
}
