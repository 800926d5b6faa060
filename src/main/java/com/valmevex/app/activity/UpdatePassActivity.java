/*
 * Lets a signed-in user change their password. The submit button validates the three fields, locks
 * the form behind a loading bar, and posts the old and new passwords to the password endpoint on
 * the HTTP pool. The request also carries the device id, channel, app id, the user's token and an
 * MD5 signature. PasswordCallback receives the result, and showError unlocks the form and shows a
 * toast.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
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
import com.valmevex.app.util.UserUtil;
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
 * 修改密码功能
 *
 */
public class UpdatePassActivity  extends BaseActivity implements View.OnClickListener   {
	private TitleBar titleBar;
	private EditText oldPasswordEdit, repeatPasswordEdit, newPasswordEdit;
	private Button submitButton;
	private RelativeLayout loadingBar;

	/**
	 * Created with this activity, so the response handler can reach its methods such as showError.
	 */
	private HttpCallback httpCallback = new PasswordCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);

		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.change_password));
		oldPasswordEdit = (EditText) findViewById(R.id.et_oldp);
		repeatPasswordEdit = (EditText) findViewById(R.id.et_repeatp);
		newPasswordEdit = (EditText) findViewById(R.id.et_newp);
		submitButton = (Button) findViewById(R.id.bt_login);
		loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);

		submitButton.setOnClickListener(this);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners(){
		submitButton.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// Looks up the same title bar, three fields, button and loading bar as onCreate.
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.change_password));
		oldPasswordEdit = (EditText) findViewById(R.id.et_oldp);
		repeatPasswordEdit = (EditText) findViewById(R.id.et_repeatp);
		newPasswordEdit = (EditText) findViewById(R.id.et_newp);
		submitButton = (Button) findViewById(R.id.bt_login);
		loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_login:
				//如果点击了确认按钮，提交修改密码信息
				String oldp = oldPasswordEdit.getText().toString().trim();
				String newp = newPasswordEdit.getText().toString().trim();
				String repeatp = repeatPasswordEdit.getText().toString().trim();
				StringBuffer buffer = new StringBuffer();
				// When it returns false, passwordValidate has written the reason into buffer, and
				// that text is shown. The old, new and repeated values are trimmed first, so
				// surrounding spaces are ignored.
				if (!ValidateUtil.passwordValidate(oldp, newp, repeatp, buffer)) {
					showError(buffer.toString());
				} else {
					//将表单设置为不可点击状态
					setFormEnabled(false);
					// The signature input joins appId, channel, token, old password, new password,
					// the fixed text and SIGN_SUFFIX in that order. Its MD5 goes into "sign", so
					// changing any value or the order changes the sign value.
					String appId = "APP_ID_PLACEHOLDER";
					String signText = appId + AppConfig.CHANNEL + UserUtil.getUser().getToken()
							+ oldp + newp + "SIGN_SECRET_PLACEHOLDER" + SignConfig.SIGN_SUFFIX;
					HttpRequest request = new HttpRequest();
					request.url = ApiUrls.UPDATE_PASSWORD_URL;
					request.context = getApplicationContext();
					request.method = 1;
					// LoginParser parses the response before it reaches httpCallback.
					request.parser = new LoginParser();
					request.headers = MosApplication.getInstance().getHeaders();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
					params.put("channel", AppConfig.CHANNEL);
					params.put("appid", appId);
					params.put("token", UserUtil.getUser().getToken());
					params.put("oldpwd", oldp);
					params.put("newpwd", newp);
					params.put("sign", MD5Util.md5(signText));
					request.params = params;
					HttpTask task = new HttpTask(this, request, httpCallback);
					// Runs the request on the shared HTTP pool, off the UI thread; the form stays
					// locked until the callback reacts.
					ThreadManager.getInstance().getHttpPool().execute(task);
				}

				break;
		}
	}

	/**
	 * 提交密码修改信息
	 */
	private void submitPasswordChange() {
		// Runs the same validate, lock, sign and send steps as the submit branch of onClick.
		String oldPwd = oldPasswordEdit.getText().toString().trim();
		String newPwd = newPasswordEdit.getText().toString().trim();
		String repeatPwd = repeatPasswordEdit.getText().toString().trim();

		StringBuffer buffer = new StringBuffer();
		if(!ValidateUtil.passwordValidate(oldPwd, newPwd, repeatPwd, buffer)) {
			showError(buffer.toString());
		} else {
			//将表单设置为不可点击状态
			setFormEnabled(false);
			String appId = "APP_ID_PLACEHOLDER";
			String signText = appId + AppConfig.CHANNEL + UserUtil.getUser().getToken()
					+ oldPwd + newPwd + "SIGN_SECRET_PLACEHOLDER" + SignConfig.SIGN_SUFFIX;
			HttpRequest request = new HttpRequest();
			request.url = ApiUrls.UPDATE_PASSWORD_URL;
			request.context = getApplicationContext();
			request.method = 1;
			request.parser = new LoginParser();
			request.headers = MosApplication.getInstance().getHeaders();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
			params.put("channel", AppConfig.CHANNEL);
			params.put("appid", appId);
			params.put("token", UserUtil.getUser().getToken());
			params.put("oldpwd", oldPwd);
			params.put("newpwd", newPwd);
			params.put("sign", MD5Util.md5(signText));
			request.params = params;
			HttpTask task = new HttpTask(this, request, httpCallback);
			ThreadManager.getInstance().getHttpPool().execute(task);
		}
	}

	/**
	 * Builds and sends the signed request from the passwords it is given, without validating them
	 * or changing the form state.
	 */
	private void requestPasswordChange(String oldPassword, String newPassword) {
		String appId = "APP_ID_PLACEHOLDER";
		String signText = appId + AppConfig.CHANNEL + UserUtil.getUser().getToken()
				+ oldPassword + newPassword + "SIGN_SECRET_PLACEHOLDER" + SignConfig.SIGN_SUFFIX;
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.url = ApiUrls.UPDATE_PASSWORD_URL;
		httpRequest.context = getApplicationContext();
		httpRequest.method = 1;
		httpRequest.parser = new LoginParser();
		httpRequest.headers = MosApplication.getInstance().getHeaders();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
		params.put("channel", AppConfig.CHANNEL);
		params.put("appid", appId);
		params.put("token", UserUtil.getUser().getToken());
		params.put("oldpwd", oldPassword);
		params.put("newpwd", newPassword);
		params.put("sign", MD5Util.md5(signText));
		httpRequest.params = params;
		HttpTask httpTask = new HttpTask(this, httpRequest, httpCallback);
		ThreadManager.getInstance().getHttpPool().execute(httpTask);
	}
	/**
	 * 设置表单是否可用
	 */
	private void setFormEnabled(boolean enabled)  {
		// The loading bar is visible exactly while the form is disabled, and every input and the
		// submit button follow the enabled flag.
		if(!enabled) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
		}
		submitButton.setEnabled(enabled);
		oldPasswordEdit.setEnabled(enabled);
		newPasswordEdit.setEnabled(enabled);
		repeatPasswordEdit.setEnabled(enabled);
	}

	/**
	 * 显示错误信息
	 */
	void showError(String errorMsg){
		// Unlocks the form so the user can edit and resubmit, then shows the message as a short
		// toast.
		setFormEnabled(true);
		loadingBar.setVisibility(View.GONE);
		ToastUtil.show(this, errorMsg, Toast.LENGTH_SHORT);
	}
}
