/*
 * Runs the username/password login screen. initViews finds the views, loads the saved accounts and
 * prefills the most recent one. bindListeners then routes clicks, focus and text changes back to
 * this activity, and onCreate builds the account dropdown from the same saved list. On submit,
 * login() validates the input, shows the loading bar and locks the form. It then sends either a
 * token login, when the password field still holds the literal written by initViews, or a signed
 * username/password request on the HTTP thread pool. Both paths report to LoginResponseListener,
 * and showError undoes the loading state on failure.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.UserAccount;
import com.valmevex.app.parser.LoginParser;
import com.valmevex.app.store.R;
import com.valmevex.app.tasks.TokenLoginTask;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.util.ValidateUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;

import java.util.HashMap;
import java.util.List;

/**
 * Implements both listener interfaces, so the activity itself handles every button click and the
 * show-password checkbox.
 */
public class LoginActivity extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TitleBar titleBar;
    private TextView forgotPasswordText;
    private Button loginButton;
    private TextView registerText;
    private ImageButton accountSpinnerButton;
    /**
     * These are package-private, unlike the other views, so other classes in the same package can
     * reach them directly.
     */
    EditText usernameInput, passwordInput;
    ImageButton usernameClearButton, passwordClearButton;
    private Spinner accountSpinner;
    private RelativeLayout loadingBar;
    private TextView phoneLoginText;
    private CheckBox passwordCheckBox;

    /**
     * When non-empty, tapping the dropdown button first copies this name into the username field
     * and puts the cursor at its end.
     */
    String lastUsername;
    /**
     * Filled once in initViews; element 0 is treated as the most recently used account.
     */
    private List userList;

    /**
     * Shared registry of open activities; this activity adds itself in onCreate and removes itself
     * in onDestroy.
     */
    MosApplication application = MosApplication.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        application.addActivity(this);

        // initViews must run first because it assigns every view field and userList, which
        // bindListeners and the check below read.
        initViews();
        bindListeners();
        // An empty saved list skips the dropdown entirely, so the button hidden in initViews stays
        // hidden.
        if (userList.size() != 0) {
            setupAccountSpinner(userList);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_find_pwd:
                // 跳转至找回密码页
                Intent resetIntent = new Intent(LoginActivity.this, CheckUserActivity.class);
                resetIntent.putExtra("retrieve", true);
                startActivity(resetIntent);
                break;

            case R.id.tv_phone_login:
                // 跳转至手机登录页
                Intent phoneLoginIntent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
                startActivity(phoneLoginIntent);
                break;

            case R.id.tv_user_register:
                // 跳转至注册页
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;

            case R.id.ib_account_spinner:
                if (lastUsername != null && lastUsername.length() != 0) {
                    usernameInput.setText(lastUsername);
                    usernameInput.setSelection(lastUsername.length());
                }
                // Opens the dropdown list programmatically, so the spinner view itself never has
                // to be tapped.
                accountSpinner.performClick();
                break;

            case R.id.ib_username_clear:
                usernameInput.setText("");
                break;

            case R.id.ib_password_clear:
                passwordInput.setText("");
                break;

            case R.id.bt_login:
                login();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        forgotPasswordText = (TextView) findViewById(R.id.tv_find_pwd);
        loginButton = (Button) findViewById(R.id.bt_login);
        registerText = (TextView) findViewById(R.id.tv_user_register);
        passwordInput = (EditText) findViewById(R.id.et_password);
        usernameInput = (EditText) findViewById(R.id.et_username);
        accountSpinner = (Spinner) findViewById(R.id.sp_account);
        accountSpinnerButton = (ImageButton) findViewById(R.id.ib_account_spinner);
        usernameClearButton = (ImageButton) findViewById(R.id.ib_username_clear);
        loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
        phoneLoginText = (TextView) findViewById(R.id.tv_phone_login);

        // Hidden by default; setupAccountSpinner makes it visible only when more than one account
        // is saved.
        accountSpinnerButton.setVisibility(View.GONE);
        titleBar.setCenterTitle(getString(R.string.user_login));
        passwordCheckBox = (CheckBox) findViewById(R.id.cb_password);
        passwordClearButton = (ImageButton) findViewById(R.id.ib_password_clear);

        // 自动填充上次登陆的用户名和token
        userList = UserUtil.getUserListByUserLogin();
        // Only the first saved account is considered, and only when its login type is 0 and it has
        // a name; other types leave both fields blank.
        if (userList.size() > 0) {
            UserAccount lastUser = (UserAccount) userList.get(0);
            if (!TextUtils.isEmpty(lastUser.getUserName())
                    && lastUser.getLoginType() == 0) {
                usernameInput.setText(lastUser.getUserName());
                usernameInput.setSelection(lastUser.getUserName().length());
                // 自动填充token
                if (!TextUtils.isEmpty(lastUser.getToken())) {
                    // Writes the literal "fakepassword" rather than any stored password. login()
                    // treats exactly this text, together with a stored token, as the signal to log
                    // in by token, so the two literals must stay identical.
                    passwordInput.setText("fakepassword");
                } else {
                    passwordInput.setText("");
                }
            }
        }
    }

    private void bindListeners() {

        passwordCheckBox.setOnCheckedChangeListener(this);
        // 监听点击事件
        forgotPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        usernameClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        accountSpinnerButton.setOnClickListener(this);
        phoneLoginText.setOnClickListener(this);
        // 为输入框设置焦点监听
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
        usernameInput.setOnFocusChangeListener(new UsernameFocusListener(this));
        // 监听输入框文本变化
        usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void setupAccountSpinner(List<UserAccount> accounts) {
        // For example, saved accounts a, b and c give users = ["a", "b", "c"] in list order.
        String[] users = new String[accounts.size()];
        for (int i = 0; i < users.length; i++) {
            UserAccount account = accounts.get(i);
            users[i] = account.getUserName();
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                R.layout.item_login_spinner, users);
        // With a single account the adapter is built but never attached, and the button stays
        // hidden.
        if (users.length > 1) {
            accountSpinnerButton.setVisibility(View.VISIBLE);
            accountSpinner.setAdapter(arrayAdapter);
            // 设置默认显示名称
            int selectIndex = 0;
            // Every name is compared with UserUtil.getUser(). If several match, the last one is
            // selected; if none match, the spinner keeps its default first item.
            for (int i = 0; i < users.length; i++) {
                String userName = users[i];
                if (userName.equals(UserUtil.getUser().getUserName())) {
                    selectIndex = i;
                    accountSpinner.setSelection(selectIndex);
                }
            }

            // 监听账号选择
            accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this, users));
        }
    }

    private void setInputsEnabled(boolean enabled) {
        // Disabling also hides the username clear button, but enabling never shows it again; the
        // password clear button is left untouched.
        if (!enabled) {
            usernameClearButton.setVisibility(View.GONE);
        }
        forgotPasswordText.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        registerText.setEnabled(enabled);
        accountSpinnerButton.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        usernameInput.setEnabled(enabled);
    }

    private void login() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        StringBuffer sb = new StringBuffer();
        // On failure, ValidateUtil writes the message to show into sb.
        if (!ValidateUtil.loginValidate(username, password, sb)) {
            showError(sb.toString());
        } else {
            showLoading();
            // The form is locked before any request is sent, so a second tap cannot start a
            // parallel login.
            setInputsEnabled(false);

            // 如果是自动填充token，则使用token登录
            UserAccount savedUser = UserUtil.getUserByName(username);
            if (savedUser != null && !TextUtils.isEmpty(savedUser.getToken())
                    && "fakepassword".equals(password)) {
                loginWithToken(savedUser.getToken());
            } else { // 使用用户名和密码登录
                loginWithPassword(username, password);
            }
        }
    }

    private void loginWithToken(String token) {
        // The sign is the MD5 of app id, channel, token, app secret and SignConfig.SIGN_SUFFIX
        // concatenated in that order; changing the order or any part changes the digest.
        String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + token + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);

        TokenLoginTask tokenLoginTask = new TokenLoginTask(this);
        tokenLoginTask.addParam("sign", sign);
        tokenLoginTask.addParam("token", token);
        tokenLoginTask.addParam("channel", AppConfig.CHANNEL);
        tokenLoginTask.addParam("appid", "YOUR_APP_ID");
        tokenLoginTask.addParam("deviceno", Utils.getDeviceId(getApplicationContext()));
        // The token is handed to the listener here, while the password path passes null, which
        // lets the listener tell the two logins apart.
        tokenLoginTask.setListener(new LoginResponseListener(this, token));
        tokenLoginTask.start();
    }

    private void loginWithPassword(String username, String password) {
        // This sign uses the same layout as the token sign, except that username followed by
        // password replaces the token.
        String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + username + password + "YOUR_APP_SECRET" + SignConfig.SIGN_SUFFIX);

        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = application.getHeaders();
        request.url = ApiUrls.LOGIN;
        request.parser = new LoginParser();
        request.method = 1;

        HashMap params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("channel", AppConfig.CHANNEL);
        params.put("appid", "YOUR_APP_ID");
        params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
        params.put("sign", sign);

        request.params = params;
        // The task runs on the shared HTTP pool rather than the main thread, and
        // LoginResponseListener receives its parsed LoginParser result.
        HttpTask httpTask = new HttpTask(this, request, new LoginResponseListener(this, null));
        ThreadManager.getInstance().getHttpPool().execute(httpTask);
    }

    /**
     * Reverses showLoading and setInputsEnabled(false), then shows a short toast. It is
     * package-private, so classes in the same package can call it to report a failed login.
     */
    final void showError(String message) {
        loadingBar.setVisibility(View.GONE);
        setInputsEnabled(true);
        ToastUtil.show(this, message, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors addActivity in onCreate, so the registry never keeps a destroyed screen.
        application.removeActivity(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (!isChecked) {
            //隐藏密码
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            //显示密码
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        // Moves the cursor back to the end of the text after the masking is switched.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
