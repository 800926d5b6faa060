/*
 * Registration screen. A tap on the button trims the name and password and validates them. It then
 * sends them, with the channel and device id, to ApiUrls.REGISTER on the HTTP pool, parsed by
 * LoginParser and answered through RegisterCallback. The activity joins the application's activity
 * list on creation and leaves it in onDestroy. showError is the shared path back from a failed
 * step.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.util.ValidateUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.HashMap;

/**
 * 用户注册: a name and a password, checked like the login form; the new user is then logged in.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private View loadingBar;
    /**
     * Taken when the activity is constructed, so MosApplication must already exist.
     */
    private MosApplication application = MosApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Added so the application's list includes this screen; onDestroy removes it again.
        application.addActivity(this);
        ((TitleBar) findViewById(R.id.iw_title_panel)).setCenterTitle(getString(R.string.user_register));
        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loadingBar = findViewById(R.id.rl_loading_bar);
        findViewById(R.id.bt_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // loginValidate writes its reason into this buffer when it fails.
        StringBuffer sb = new StringBuffer();
        if (!ValidateUtil.loginValidate(username, password, sb)) {
            showError(sb.toString());
        } else if (!ValidateUtil.isAccount(username)) {
            showError(getString(R.string.name_format_error));
        } else {
            // Shown before the request is sent; showError hides it again.
            loadingBar.setVisibility(View.VISIBLE);
            HttpRequest request = new HttpRequest();
            request.context = getApplicationContext();
            request.headers = application.getHeaders();
            request.url = ApiUrls.REGISTER;
            request.parser = new LoginParser();
            request.method = 1;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("password", password);
            params.put("channel", AppConfig.CHANNEL);
            params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
            request.params = params;
            // The request runs on the HTTP pool, and RegisterCallback is given the activity so it
            // can report back.
            ThreadManager.getInstance().getHttpPool().execute(new HttpTask(this, request, new RegisterCallback(this)));
        }
    }

    /**
     * Package-private and final so RegisterCallback in this package can call it. It hides the
     * loading bar before toasting, so the form is usable again.
     */
    final void showError(String message) {
        loadingBar.setVisibility(View.GONE);
        ToastUtil.show(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.removeActivity(this);
    }
}
