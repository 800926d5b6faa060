/*
 * Account check screen. login trims the username, validates it with ValidateUtil.isAccount, shows
 * the loading bar and posts a signed request to checkUserApiUrl on the shared HTTP pool.
 * CheckUserResponseListener handles the reply. Tapping the phone label opens the dialer with the
 * service number. source comes from the "source" intent extra and defaults to -1.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.net.Uri;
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
 * 登陆界面
 */
public class CheckUserActivity extends BaseActivity implements View.OnClickListener {

    EditText usernameEdit;
    TextView telText;
    TextView serviceText;
    RelativeLayout loadingBar;
    private TitleBar titleBar;
    private Button loginButton;
    /**
     * The application instance is taken once, when the activity object is constructed, and
     * supplies the request headers.
     */
    private MosApplication application = MosApplication.getInstance();

    /**
     * One callback instance serves every login request from this screen.
     */
    private HttpCallback responseListener = new CheckUserResponseListener(this);
    /**
     * Stays -1 when the caller passes no "source" extra.
     */
    int source = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_user);
        source = getIntent().getIntExtra("source", -1);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        loginButton = (Button) findViewById(R.id.bt_login);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
        serviceText = (TextView) findViewById(R.id.tv_service);
        telText = (TextView) findViewById(R.id.tv_tel);
        titleBar.setCenterTitle(getString(R.string.user_login));
        // Only the login button and the phone label get click handling; serviceText has none.
        loginButton.setOnClickListener(this);
        telText.setOnClickListener(this);
    }

    /**
     * Looks up the same views as onCreate without attaching listeners; setListeners needs
     * loginButton and telText already bound.
     */
    private void bindViews() {
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        loginButton = (Button) findViewById(R.id.bt_login);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
        serviceText = (TextView) findViewById(R.id.tv_service);
        telText = (TextView) findViewById(R.id.tv_tel);
        titleBar.setCenterTitle(getString(R.string.user_login));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_login:
            login();
            break;
        case R.id.tv_tel:
            // startActivity throws when no app can handle ACTION_DIAL, and that case shows the
            // operate-failed toast.
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.service_tel_num)));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        telText.setOnClickListener(this);
    }

    /** 获取到输入的信息并发出登录请求 */
    private void login() {
        // Trimmed before validation so surrounding spaces neither fail the format check nor reach
        // the server.
        String username = usernameEdit.getText().toString().trim();
        if (!ValidateUtil.isAccount(username)) {
            showErrorToast(getString(R.string.name_format_error));
            return;
        }
        // The loading bar stays visible until showErrorToast or hideLoading hides it.
        loadingBar.setVisibility(View.VISIBLE);
        requestLogin(username);
    }

    /** 请求登录 */
    private void requestLogin(String username) {
        // The MD5 covers app id, channel, username, secret and suffix in that order; the same
        // value goes out as the sign parameter.
        String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + username + "YOUR_API_SECRET" + SignConfig.SIGN_SUFFIX);
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = application.getHeaders();
        request.url = ApiUrls.checkUserApiUrl;
        request.parser = new LoginParser();
        request.requestType = 1;
        HashMap params = new HashMap();
        params.put("username", username);
        params.put("appid", "YOUR_APP_ID");
        params.put("sign", sign);
        // Device id and channel travel with every check request alongside the signature.
        params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
        params.put("channel", AppConfig.CHANNEL);
        request.params = params;
        HttpTask task = new HttpTask(this, request, responseListener);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Package-private so the response listener can call it; it hides the loading bar before
     * showing the message.
     */
    void showErrorToast(String errorInfo) {
        loadingBar.setVisibility(View.GONE);
        ToastUtil.show(this, errorInfo, Toast.LENGTH_SHORT);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }
}
