/*
 * Abstract base for screens that claim gift packs. pickGift takes one of three paths. If the game
 * is not installed, it offers a download dialog. If the gift already has an exchange code, it
 * copies the code and launches the game. Otherwise a logged-in user with stock left gets the
 * subclass loading view and a signed HTTP request on the shared pool, answered through
 * GiftResponseListener.
 */
package com.valmevex.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valmevex.app.model.GiftPkg;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.parser.GiftParser;
import com.valmevex.app.store.R;
import com.valmevex.app.util.AppConfig;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.ClickUtil;
import com.valmevex.app.util.SignConfig;
import com.valmevex.app.util.UserUtil;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;
import com.valmevex.common.util.MD5Util;

import java.util.HashMap;

/**
 * 礼包相关操作Activity
 */
public abstract class BaseGiftPkgActivity extends BaseActivity {

    /**
     * Last gift passed to pickGift; package-private so the dialog and response listeners can read
     * it afterwards.
     */
    GiftPkg selectedGift;
    /**
     * One callback instance serves every gift request from this activity.
     */
    private HttpCallback responseListener = new GiftResponseListener(this);

    /**
     * 领取礼包
     */
    public final void pickGift(GiftPkg pkg) {
        // Rapid repeated taps and a null gift are ignored before any state changes.
        if (ClickUtil.isFastDoubleClick() || pkg == null) {
            return;
        }
        selectedGift = pkg;
        if (!Utils.checkPackage(getApplicationContext(), selectedGift.getPackageName())) {
            StringBuffer sb = new StringBuffer();
            sb.append(getString(R.string.sorry_for_install)).append(selectedGift.getName()).append(getString(R.string.download_for_gift));
            DialogUtils.show(this, getString(R.string.warm_prompt), sb.toString(), getString(R.string.download_game), getString(R.string.cancel),
                    new DownloadGameListener(this));
        } else if (!TextUtils.isEmpty(selectedGift.getExchangeCode())) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("code", selectedGift.getExchangeCode());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), getString(R.string.exchange_code) +
                    selectedGift.getExchangeCode() + getString(R.string.already_copy), Toast.LENGTH_SHORT).show();
            Utils.startApk(this, selectedGift.getPackageName());
        } else {
            if (UserUtil.getUser().isLogin()) {
                // Stock check: with 100 picked out of 100 total, only the has_been_picked_up toast
                // appears and no request is sent.
                if (selectedGift.getPickedCount() < selectedGift.getTotalCount()) {
                    getLoadingView().setVisibility(View.VISIBLE);
                    requestGift(selectedGift);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.has_been_picked_up), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A user with a positive id and login type 0 goes to LoginActivity, any other goes
                // to PhoneLoginActivity; both paths then show the login-required toast.
                if (UserUtil.getUser().getUserId() > 0 && UserUtil.getUser().getLoginType() == 0) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PhoneLoginActivity.class);
                    startActivity(intent);
                }
                Toast.makeText(getApplicationContext(), R.string.get_gift_after_login, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 到服务器获取礼包数据
     */
    private void requestGift(GiftPkg gift) {
        HttpRequest request = new HttpRequest();
        request.context = getApplicationContext();
        request.headers = new HashMap();
        // The headers are copied into a new map, so adding the signature below leaves the map from
        // getHeaders unchanged.
        request.headers.putAll(MosApplication.getInstance().getHeaders());
        if (UserUtil.getUser().isLogin()) {
            // The MD5 covers app id, channel, user id, gift id, secret and suffix in that order;
            // changing any part or the order changes the digest.
            String sign = MD5Util.md5("YOUR_APP_ID" + AppConfig.CHANNEL + UserUtil.getUser().getUserId()
                    + gift.getId() + "YOUR_API_SECRET" + SignConfig.SIGN_SUFFIX);
            request.headers.put("X-Lvan-Signature", sign);
        }
        // The gift id is appended directly to the base gift URL.
        request.url = ApiUrls.giftApiUrl + gift.getId();
        request.parser = new GiftParser();
        request.requestType = 3;
        request.params = new HashMap();
        // The task runs on the shared HTTP pool; its result reaches responseListener, not this
        // method.
        HttpTask task = new HttpTask(this, request, responseListener);
        ThreadManager.getInstance().getHttpPool().execute(task);
    }

    /**
     * 领取成功后收到兑换码
     */
    protected abstract void onCodeReceived(String code);

    /**
     * 获取loadingView
     */
    protected abstract View getLoadingView();
}
