/*
 * Runs a phone-number sign-in screen. It pre-fills the number from saved phone-login accounts or
 * from the device, requests a verification code, and then logs in one of two ways: by replaying a
 * stored token, or by sending the number plus the code. onCreate binds the views and routes every
 * clickable control to the single onClick dispatcher, which holds the live request paths for the
 * verify and login buttons. Every request carries an MD5 sign built by joining, in a fixed order,
 * the app id literal, the channel, the request's key fields, the sign key literal and
 * SignConfig.SIGN_SUFFIX. showError and cancelResendTimer restore the loading bar and verify
 * button, and onDestroy stops the countdown and unregisters from MosApplication.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.valmevex.app.tasks.GetAuthCodeTask;
import com.valmevex.app.tasks.GetUserByTokenTask;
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
import com.valmevex.common.util.SystemUtils;

import java.util.HashMap;
import java.util.List;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Raw list from UserUtil.getUserListByPhoneLogin, cast to UserAccount at each use. Only its
     * first entry picks the default number, and every entry becomes a spinner label.
     */
    private List accountList;
    private Spinner accountSpinner;
    private ImageButton accountSpinnerButton;
    private Button loginButton;
    private TextView loginTextView;
    private EditText codeEdit;
    private TitleBar titleBar;
    /**
     * Package visibility lets other classes in this package read and change this box, unlike the
     * private views around it.
     */
    EditText phoneEdit;
    private EditText inviteCodeEdit;
    private String authCode;
    /**
     * Trimmed number captured on each login press, before validation, so the sign and the request
     * params use the same value.
     */
    String phone;
    /**
     * Read only when the spinner arrow is pressed. Null or empty leaves the phone box as it is.
     */
    String selectedPhone;
    TextView verifyButton;
    /**
     * Non-null only after a verify request has started a countdown. cancelResendTimer relies on
     * null to know there is nothing to stop.
     */
    ResendTimer resendTimer;
    /**
     * A single callback instance, created with this activity, serves every verification-code
     * request.
     */
    private HttpCallback verifyCallback = new LoginCodeCallback(this);
    /**
     * Application singleton that registers this activity and supplies the request headers.
     */
    MosApplication mosApplication = MosApplication.getInstance();
    RelativeLayout passwordPanel;
    RelativeLayout invitePanel;
    RelativeLayout loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Matched by removeActivity in onDestroy, so the registration lasts exactly as long as the
        // activity.
        this.mosApplication.addActivity(this);
        this.passwordPanel = (RelativeLayout) findViewById(R.id.rl_password_panel);
        this.invitePanel = (RelativeLayout) findViewById(R.id.rl_invite_panel);
        this.titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        this.titleBar.setCenterTitle(getString(R.string.phone_login));
        this.codeEdit = (EditText) findViewById(R.id.et_code);
        this.phoneEdit = (EditText) findViewById(R.id.et_username);
        this.verifyButton = (TextView) findViewById(R.id.tv_verify);
        this.loginTextView = (TextView) findViewById(R.id.tv_login);
        this.loginButton = (Button) findViewById(R.id.bt_login);
        this.loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
        this.accountSpinner = (Spinner) findViewById(R.id.sp_account);
        this.accountSpinnerButton = (ImageButton) findViewById(R.id.bt_account_spinner);
        // Hidden until the account list proves non-empty, so the arrow never opens an empty
        // spinner.
        this.accountSpinnerButton.setVisibility(View.GONE);
        this.inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
        this.phoneEdit.setOnClickListener(this);
        this.codeEdit.setOnClickListener(this);
        this.verifyButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.loginTextView.setOnClickListener(this);
        this.accountSpinnerButton.setOnClickListener(this);
        this.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        this.phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        this.accountList = UserUtil.getUserListByPhoneLogin();
        // Only the first saved account decides the default. If it has no stored phone, the
        // device's own number is tried instead.
        if (this.accountList.size() > 0) {
            UserAccount user = (UserAccount) this.accountList.get(0);
            String defaultPhone;
            if (!TextUtils.isEmpty(user.getPhone())) {
                defaultPhone = user.getPhone();
            } else {
                defaultPhone = SystemUtils.getNativePhoneNumber(getApplicationContext());
                // Strip the country code so only the 11-digit number remains
                if (!TextUtils.isEmpty(defaultPhone) && defaultPhone.startsWith("+86")) {
                    defaultPhone = defaultPhone.substring(3);
                }
            }
            // Only a result of exactly eleven characters is shown. For example, "+8612345678901"
            // becomes "12345678901" after the prefix cut and is filled in, while a ten-digit or
            // otherwise formatted number leaves the box empty.
            if (!TextUtils.isEmpty(defaultPhone) && defaultPhone.length() == 11) {
                this.phoneEdit.setText(defaultPhone);
                // Puts the cursor after the last digit so editing continues at the end.
                this.phoneEdit.setSelection(defaultPhone.length());
            }
        }
        if (this.accountList.size() > 0) {
            // One label per account in list order, so spinner position i maps straight back to
            // accountList.get(i).
            String[] phoneArray = new String[this.accountList.size()];
            for (int index = 0; index < phoneArray.length; index++) {
                phoneArray[index] = ((UserAccount) this.accountList.get(index)).getPhone();
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_login_spinner, phoneArray);
            if (phoneArray.length > 0) {
                this.accountSpinnerButton.setVisibility(View.VISIBLE);
                this.accountSpinner.setAdapter(adapter);
                // Preselects the entry equal to UserUtil.getUser's phone. The loop does not break,
                // so with duplicate numbers the last match wins; with no match the spinner keeps
                // its first item. Example: labels ["111","222"] with the current user on "222"
                // select index 1.
                for (int index = 0; index < phoneArray.length; index++) {
                    if (phoneArray[index].equals(UserUtil.getUser().getPhone())) {
                        this.accountSpinner.setSelection(index);
                    }
                }
                // The listener gets the same array the adapter shows, so a selected position
                // indexes the matching label.
                this.accountSpinner.setOnItemSelectedListener(new AccountSelectListener(this, phoneArray));
            }
        }
    }

    /**
     * Repeats the listener wiring and default-number logic that onCreate runs inline. Each call
     * adds another PhoneTextWatcher, because addTextChangedListener appends rather than replaces.
     */
    private void initAccountInput() {
        this.phoneEdit.setOnClickListener(this);
        this.codeEdit.setOnClickListener(this);
        this.verifyButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.loginTextView.setOnClickListener(this);
        this.accountSpinnerButton.setOnClickListener(this);
        this.phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        this.phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        this.accountList = UserUtil.getUserListByPhoneLogin();
        if (this.accountList.size() > 0) {
            UserAccount user = (UserAccount) this.accountList.get(0);
            String defaultPhone;
            if (!TextUtils.isEmpty(user.getPhone())) {
                defaultPhone = user.getPhone();
            } else {
                defaultPhone = SystemUtils.getNativePhoneNumber(getApplicationContext());
                if (!TextUtils.isEmpty(defaultPhone) && defaultPhone.startsWith("+86")) {
                    defaultPhone = defaultPhone.substring(3);
                }
            }
            if (!TextUtils.isEmpty(defaultPhone) && defaultPhone.length() == 11) {
                this.phoneEdit.setText(defaultPhone);
                this.phoneEdit.setSelection(defaultPhone.length());
            }
        }
    }

    /**
     * Same view lookups as the start of onCreate. It must run after setContentView, or
     * findViewById returns null and the titleBar call throws.
     */
    private void findViews() {
        this.passwordPanel = (RelativeLayout) findViewById(R.id.rl_password_panel);
        this.invitePanel = (RelativeLayout) findViewById(R.id.rl_invite_panel);
        this.titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        this.titleBar.setCenterTitle(getString(R.string.phone_login));
        this.codeEdit = (EditText) findViewById(R.id.et_code);
        this.phoneEdit = (EditText) findViewById(R.id.et_username);
        this.verifyButton = (TextView) findViewById(R.id.tv_verify);
        this.loginTextView = (TextView) findViewById(R.id.tv_login);
        this.loginButton = (Button) findViewById(R.id.bt_login);
        this.loadingBar = (RelativeLayout) findViewById(R.id.rl_loading_bar);
        this.accountSpinner = (Spinner) findViewById(R.id.sp_account);
        this.accountSpinnerButton = (ImageButton) findViewById(R.id.bt_account_spinner);
        this.accountSpinnerButton.setVisibility(View.GONE);
        this.inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
    }

    /**
     * Same spinner filling as onCreate's second block, driven by the given list. An empty list
     * builds an adapter that is never attached, and the arrow's visibility is left unchanged.
     */
    private void populateAccountSpinner(List accounts) {
        String[] phoneArray = new String[accounts.size()];
        for (int index = 0; index < phoneArray.length; index++) {
            phoneArray[index] = ((UserAccount) accounts.get(index)).getPhone();
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_login_spinner, phoneArray);
        if (phoneArray.length > 0) {
            this.accountSpinnerButton.setVisibility(View.VISIBLE);
            this.accountSpinner.setAdapter(adapter);
            for (int index = 0; index < phoneArray.length; index++) {
                if (phoneArray[index].equals(UserUtil.getUser().getPhone())) {
                    this.accountSpinner.setSelection(index);
                }
            }
            this.accountSpinner.setOnItemSelectedListener(new AccountSelectListener(this, phoneArray));
        }
    }

    /**
     * Same flow as the tv_verify branch of onClick: validator errors arrive through the buffer, no
     * network shows a toast, and otherwise the request is sent and the button is locked.
     */
    private void sendVerifyCode() {
        String inputPhone = this.phoneEdit.getText().toString().trim();
        StringBuffer buffer = new StringBuffer();
        if (!ValidateUtil.verifyPhoneValidate(inputPhone, buffer)) {
            showError(buffer.toString());
        } else if (NetUtils.hasNetwork(getApplicationContext())) {
            GetAuthCodeTask getAuthCodeTask = new GetAuthCodeTask(getApplicationContext());
            // The code-request sign covers only the phone among user inputs. Reordering any joined
            // part changes the digest.
            getAuthCodeTask.addParam("sign", MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + inputPhone + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX));
            getAuthCodeTask.addParam("phone", inputPhone);
            getAuthCodeTask.addParam("channel", AppConfig.CHANNEL);
            getAuthCodeTask.addParam("appid", "YOUR_APP_ID");
            getAuthCodeTask.addParam("deviceno", Utils.getDeviceId(getApplicationContext()));
            getAuthCodeTask.setCallback(this.verifyCallback);
            getAuthCodeTask.execute();
            // Locks the button and starts the countdown right after execute, without waiting for
            // the response.
            this.verifyButton.setClickable(false);
            this.resendTimer = new ResendTimer(this);
            this.resendTimer.start();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.net_connect_failed_please_retry_after_check), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors the bt_login branch of onClick: phone validation, then either stored-token login or
     * code login.
     */
    private void login() {
        this.phone = this.phoneEdit.getText().toString().trim();
        this.authCode = this.codeEdit.getText().toString().trim();
        StringBuffer msg = new StringBuffer();
        StringBuffer codeErrorMsg = new StringBuffer();
        if (!ValidateUtil.verifyPhoneValidate(this.phone, msg)) {
            showError(msg.toString());
        } else {
            UserAccount user = UserUtil.getUserByPhone(this.phone);
            // A non-empty token saved for this exact number skips the code check and the code
            // request entirely.
            if (user == null || TextUtils.isEmpty(user.getToken())) {
                if (!ValidateUtil.verifyAuthCodeValidate(this.authCode, codeErrorMsg)) {
                    showError(codeErrorMsg.toString());
                } else if (NetUtils.hasNetwork(getApplicationContext())) {
                    // The code-login sign places the code right after the phone, so changing
                    // either field changes the digest.
                    String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + this.phone + this.authCode + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX);
                    HttpRequest request = new HttpRequest();
                    request.context = getApplicationContext();
                    request.headers = this.mosApplication.getHeaders();
                    request.url = ApiUrls.PHONE_LOGIN;
                    request.parser = new LoginParser();
                    request.method = 1;
                    HashMap params = new HashMap();
                    params.put("sign", sign);
                    params.put("phone", this.phone);
                    params.put("code", this.authCode);
                    params.put("appid", "YOUR_APP_ID");
                    params.put("channel", AppConfig.CHANNEL);
                    params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
                    // The referral code is not trimmed and is added only when non-empty, so a
                    // blank box sends no referral_code key.
                    String referralCode = this.inviteCodeEdit.getText().toString();
                    if (!TextUtils.isEmpty(referralCode)) {
                        params.put("referral_code", referralCode);
                    }
                    request.params = params;
                    // Passing null as the token marks a code login; the stored-token branch passes
                    // the token itself.
                    HttpTask task = new HttpTask(this, request, new TokenLoginCallback(this, null));
                    // Runs on ThreadManager's HTTP pool, unlike the task classes, which start
                    // themselves through execute.
                    ThreadManager.getInstance().getHttpPool().execute(task);
                    this.verifyButton.setClickable(false);
                    // The loading bar stays up until something hides it; in this class that is
                    // showError.
                    this.loadingBar.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.net_connect_failed_please_retry_after_check), Toast.LENGTH_SHORT).show();
                }
            } else {
                String token = user.getToken();
                // The token sign uses the token where the code path uses phone plus code.
                String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + token + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX);
                GetUserByTokenTask getUserByTokenTask = new GetUserByTokenTask(this);
                getUserByTokenTask.addParam("sign", sign);
                getUserByTokenTask.addParam("token", token);
                getUserByTokenTask.addParam("channel", AppConfig.CHANNEL);
                getUserByTokenTask.addParam("appid", "YOUR_APP_ID");
                getUserByTokenTask.addParam("deviceno", Utils.getDeviceId(getApplicationContext()));
                getUserByTokenTask.setCallback(new TokenLoginCallback(this, token));
                getUserByTokenTask.execute();
            }
        }
    }

    /**
     * Same request as the stored-token branch of login, but the token comes from the caller
     * instead of UserUtil.
     */
    private void loginWithToken(String token) {
        String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + token + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX);
        GetUserByTokenTask getUserByTokenTask = new GetUserByTokenTask(this);
        getUserByTokenTask.addParam("sign", sign);
        getUserByTokenTask.addParam("token", token);
        getUserByTokenTask.addParam("channel", AppConfig.CHANNEL);
        getUserByTokenTask.addParam("appid", "YOUR_APP_ID");
        getUserByTokenTask.addParam("deviceno", Utils.getDeviceId(getApplicationContext()));
        getUserByTokenTask.setCallback(new TokenLoginCallback(this, token));
        getUserByTokenTask.execute();
    }

    /**
     * Reads the phone and authCode fields, so they must be captured before calling. Unlike the
     * login paths, it neither shows the loading bar nor locks the verify button.
     */
    private void loginWithAuthCode() {
        String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + this.phone + this.authCode + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX);
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = this.mosApplication.getHeaders();
        request.url = ApiUrls.PHONE_LOGIN;
        request.parser = new LoginParser();
        request.method = 1;
        HashMap params = new HashMap();
        params.put("sign", sign);
        params.put("phone", this.phone);
        params.put("code", this.authCode);
        params.put("appid", "YOUR_APP_ID");
        params.put("channel", AppConfig.CHANNEL);
        params.put("deviceno", Utils.getDeviceId(getApplicationContext()));
        String referralCode = this.inviteCodeEdit.getText().toString();
        if (!TextUtils.isEmpty(referralCode)) {
            params.put("referral_code", referralCode);
        }
        request.params = params;
        HttpTask task = new HttpTask(this, request, new TokenLoginCallback(this, null));
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * Undoes both UI locks (loading bar and verify button) before showing the toast, so any
     * failure path that calls it leaves the screen ready for another try.
     */
    final void showError(String info) {
        this.loadingBar.setVisibility(View.GONE);
        this.verifyButton.setClickable(true);
        ToastUtil.show(this, info, Toast.LENGTH_SHORT);
    }

    /**
     * Builds a fresh ResendTimer bound to this activity and starts it. cancelResendTimer is the
     * only place here that stops one.
     */
    private void startResendTimer() {
        this.resendTimer = new ResendTimer(this);
        this.resendTimer.start();
    }

    /**
     * The null guard makes repeated calls harmless. A real cancel also resets the label to the
     * resend text, greys it, and makes the button clickable again.
     */
    void cancelResendTimer() {
        if (this.resendTimer != null) {
            this.resendTimer.cancel();
            this.resendTimer = null;
            this.verifyButton.setText(R.string.resend);
            this.verifyButton.setTextColor(getResources().getColor(R.color.color_cecece));
            this.verifyButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every control registered in onCreate, keyed by view id.
        switch (v.getId()) {
            case R.id.tv_verify:
                // The number is validated before the network check, so a malformed number shows
                // the validator's message even when offline.
                String phone = this.phoneEdit.getText().toString().trim();
                StringBuffer msg = new StringBuffer();
                if (!ValidateUtil.verifyPhoneValidate(phone, msg)) {
                    showError(msg.toString());
                    return;
                }
                if (NetUtils.hasNetwork(getApplicationContext())) {
                    GetAuthCodeTask getAuthCodeTask = new GetAuthCodeTask(getApplicationContext());
                    // Same code-request sign as sendVerifyCode: the code itself is not part of it.
                    getAuthCodeTask.addParam("sign", MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + phone + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX));
                    getAuthCodeTask.addParam("phone", phone);
                    getAuthCodeTask.addParam("channel", AppConfig.CHANNEL);
                    getAuthCodeTask.addParam("appid", "YOUR_APP_ID");
                    getAuthCodeTask.addParam("deviceno", Utils.getDeviceId(getApplicationContext()));
                    getAuthCodeTask.setCallback(this.verifyCallback);
                    getAuthCodeTask.execute();
                    // The button stays unclickable until cancelResendTimer or showError restores
                    // it.
                    this.verifyButton.setClickable(false);
                    this.resendTimer = new ResendTimer(this);
                    this.resendTimer.start();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.net_connect_failed_please_retry_after_check), Toast.LENGTH_SHORT).show();
                }
                break;
            // The text boxes are registered as click listeners but take no action; they share the
            // default return.
            case R.id.et_code:
            case R.id.et_username:
            default:
                return;
            case R.id.bt_account_spinner:
                // Copies the remembered selection into the phone box before opening the dropdown;
                // performClick then opens the spinner in code.
                if (this.selectedPhone != null && this.selectedPhone.length() != 0) {
                    this.phoneEdit.setText(this.selectedPhone);
                    this.phoneEdit.setSelection(this.selectedPhone.length());
                }
                this.accountSpinner.performClick();
                return;
            case R.id.bt_login:
                // Both fields are stored before validation, so later steps and the callbacks see
                // the values that were checked.
                this.phone = this.phoneEdit.getText().toString().trim();
                this.authCode = this.codeEdit.getText().toString().trim();
                StringBuffer codeErrorMsg = new StringBuffer();
                StringBuffer phoneErrorMsg = new StringBuffer();
                // The phone is always checked first. The code is checked only when no stored token
                // exists for that number.
                if (!ValidateUtil.verifyPhoneValidate(this.phone, phoneErrorMsg)) {
                    showError(phoneErrorMsg.toString());
                    return;
                }
                UserAccount user = UserUtil.getUserByPhone(this.phone);
                if (user == null || TextUtils.isEmpty(user.getToken())) {
                    if (!ValidateUtil.verifyAuthCodeValidate(this.authCode, codeErrorMsg)) {
                        showError(codeErrorMsg.toString());
                    } else if (NetUtils.hasNetwork(getApplicationContext())) {
                        // The code-login sign joins app id, channel, phone, code, sign key and
                        // suffix in that order.
                        String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + this.phone + this.authCode + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX);
                        HttpRequest loginRequest = new HttpRequest();
                        loginRequest.context = getApplicationContext();
                        loginRequest.headers = this.mosApplication.getHeaders();
                        loginRequest.url = ApiUrls.PHONE_LOGIN;
                        loginRequest.parser = new LoginParser();
                        loginRequest.method = 1;
                        HashMap loginParams = new HashMap();
                        loginParams.put("sign", sign);
                        loginParams.put("phone", this.phone);
                        loginParams.put("code", this.authCode);
                        loginParams.put("appid", "YOUR_APP_ID");
                        loginParams.put("channel", AppConfig.CHANNEL);
                        loginParams.put("deviceno", Utils.getDeviceId(getApplicationContext()));
                        // The referral code is optional and untrimmed; an empty box omits the key
                        // entirely.
                        String referralCode = this.inviteCodeEdit.getText().toString();
                        if (!TextUtils.isEmpty(referralCode)) {
                            loginParams.put("referral_code", referralCode);
                        }
                        loginRequest.params = loginParams;
                        // A null token tells TokenLoginCallback this was a code login.
                        HttpTask task = new HttpTask(this, loginRequest, new TokenLoginCallback(this, null));
                        ThreadManager.getInstance().getHttpPool().execute(task);
                        // Locks the verify button and shows the loading bar until showError or
                        // another handler resets them.
                        this.verifyButton.setClickable(false);
                        this.loadingBar.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.net_connect_failed_please_retry_after_check), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String token = user.getToken();
                    // On the stored-token path no code is needed, and the sign covers the token
                    // instead of phone and code.
                    String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + token + "YOUR_SIGN_KEY" + SignConfig.SIGN_SUFFIX);
                    GetUserByTokenTask getUserByTokenTask = new GetUserByTokenTask(this);
                    getUserByTokenTask.addParam("sign", sign);
                    getUserByTokenTask.addParam("token", token);
                    getUserByTokenTask.addParam("channel", AppConfig.CHANNEL);
                    getUserByTokenTask.addParam("appid", "YOUR_APP_ID");
                    getUserByTokenTask.addParam("deviceno", Utils.getDeviceId(getApplicationContext()));
                    // The callback keeps the token used for this request.
                    getUserByTokenTask.setCallback(new TokenLoginCallback(this, token));
                    getUserByTokenTask.execute();
                }
                break;
            case R.id.tv_login:
                // Opens LoginActivity without finishing this one, so pressing back returns here.
                startActivity(new Intent(this, LoginActivity.class));
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so it does not outlive the activity.
        cancelResendTimer();
        // Ends the registration made in onCreate.
        this.mosApplication.removeActivity(this);
    }
}
