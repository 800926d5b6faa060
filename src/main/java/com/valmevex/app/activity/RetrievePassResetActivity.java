/*
 * Lets a user who has already passed a phone check set a new password. onCreate reads username,
 * checksum and phone from the launching intent and wires the submit button. A tap runs
 * submitNewPassword, which validates both inputs and only on success calls resetPassword. That
 * method signs the fields with an MD5 digest, packs them into an HttpRequest parsed by LoginParser
 * and queues it on the HTTP pool, with ResetPasswordCallback receiving the reply.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.util.ValidateUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;

import java.util.HashMap;

/**
 * 功能: 找回密码重置密码
 */
public class RetrievePassResetActivity extends BaseActivity implements OnClickListener {
	
	private TitleBar titleBar;
	EditText newPasswordInput;
	private EditText repeatPasswordInput;
	private Button submitButton;
	private RelativeLayout loadingBar;
	private String checksum;
	private String phone;
	String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_reset);
		// Extras missing from the intent come back null; they are then sent as null map values and
		// appear as the text "null" inside the signed string.
		username = getIntent().getStringExtra("username");
		checksum = getIntent().getStringExtra("checksum");
		phone = getIntent().getStringExtra("phone");
		// initViews must run before bindSubmitListener, since submitButton stays null until
		// findViewById assigns it.
		initViews();
		bindSubmitListener();
	}

	private void bindSubmitListener() {
		submitButton.setOnClickListener(this);
	}

	private void initViews() {
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.retrieve_password));

		repeatPasswordInput = (EditText) findViewById(R.id.et_repeatp);
		newPasswordInput = (EditText) findViewById(R.id.et_newp);
		submitButton = (Button) findViewById(R.id.iw_login_btn);
		loadingBar = (RelativeLayout) findViewById(R.id.iw_loading_bar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the submit button is handled; clicks from any other view fall through and do
		// nothing.
		case R.id.iw_login_btn:
			submitNewPassword();
			break;
		}
	}

	/**
	 * 提交新密码
	 */
	private void submitNewPassword() {
		String password = newPasswordInput.getText().toString();
		String repeatPassword = repeatPasswordInput.getText().toString();
		StringBuffer errorMessageBuf = new StringBuffer();

		// On failure the toast shows whatever text the validator left in errorMessageBuf.
		if (!ValidateUtil.forgotPassword(password, repeatPassword, errorMessageBuf)) {
			showError(errorMessageBuf.toString());
			return;
		}

		// Format is checked only after the first check passes, so a pair failing both shows just
		// the first message.
		if (!ValidateUtil.isPassword(password) || !ValidateUtil.isPassword(repeatPassword)) { // 密码格式不符合
			showError(getString(R.string.password_format_error));
			return;
		}

		// 重置密码
		resetPassword(password);
	}

	final void showError(String errorMessage) {
		// Hides the loading overlay first so a failed attempt leaves no loading bar showing.
		loadingBar.setVisibility(View.GONE);
		ToastUtil.show(this, errorMessage, Toast.LENGTH_SHORT);
	}

	MosApplication app = MosApplication.getInstance();
	private HttpCallback resetPasswordCallback = new ResetPasswordCallback(this);

	private void resetPassword(String password) {

		// The digest covers app id, channel, username, password, phone, checksum, secret and
		// suffix in that order; changing the order or any value gives a different sign.
		String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + username + password + phone + checksum + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.context = this.getApplicationContext();
		httpRequest.headers = app.getHeaders();
		httpRequest.url = ApiUrls.RESET_PASSWORD;
		httpRequest.parser = new LoginParser();
		httpRequest.method = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		// The device number is sent as a form field but is not part of the digest.
		map.put("deviceno", Utils.getDeviceId(getApplicationContext()));
		map.put("channel", AppConfig.CHANNEL);
		map.put("appid", "YOUR_APP_ID");
		map.put("username", username);
		map.put("password", password);
		map.put("phone", phone);
		map.put("checksum", checksum);
		map.put("sign", sign);
		httpRequest.params = map;
		HttpTask httpTask = new HttpTask(this, httpRequest, resetPasswordCallback);

		// The request runs on the pool, so this method returns at once and the outcome arrives
		// only through resetPasswordCallback.
		ThreadManager.getInstance().getHttpPool().execute(httpTask);
	}
	
	HttpCallback retrieveCallback = new RetrieveCredentialsCallback(this);

	/**
	 * 提交账号和密码
	 */
	private void submitCredentials(String account, String password) {

		// Same signing scheme as resetPassword but over account and password only, sent to the
		// verify-account URL with retrieveCallback.
		String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + account + password + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.context = this.getApplicationContext();
		httpRequest.headers = app.getHeaders();
		httpRequest.url = ApiUrls.VERIFY_ACCOUNT;
		httpRequest.parser = new LoginParser();
		httpRequest.method = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", account);
		map.put("password", password);
		map.put("channel", AppConfig.CHANNEL);
		map.put("appid", "YOUR_APP_ID");
		map.put("deviceno", Utils.getDeviceId(getApplicationContext()));
		map.put("sign", sign);
		httpRequest.params = map;

		HttpTask httpTask = new HttpTask(this, httpRequest, retrieveCallback);

		ThreadManager.getInstance().getHttpPool().execute(httpTask);

	}

}
