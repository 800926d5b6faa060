/*
 * Fills InviteFriendActivity from the invite JSON: the code, tips and QR image, plus a
 * ShareContent built from its "share" object for a later share to send. It then hides the loading
 * panel and lets refreshViewState pick the panel to show; errors go to showError.
 */
package com.valmevex.app.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.ShareContent;
import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpCallback;

import org.json.JSONObject;

/**
 * Shows the user's invite code, its tips and QR code in InviteFriendActivity and keeps what a share
 * sends; then picks the panel.
 */
public class InviteCallback extends HttpCallback {

    private final InviteFriendActivity activity;

    public InviteCallback(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        JSONObject data = (JSONObject) obj;
        // optString gives an empty string for a missing key, so absent fields show as empty text
        // instead of throwing.
        activity.myCodeText.setText(data.optString("inviteCode"));
        activity.tipsText.setText(data.optString("tips"));
        ImageLoader.getInstance().displayImage(data.optString("qrcodeUrl"), activity.qrCodeImage,
                MosApplication.getInstance().getDisplayOptions(R.drawable.ic_qrcode));
        JSONObject share = data.optJSONObject("share");
        ShareContent content = new ShareContent();
        content.setTitle(share.optString("title"));
        content.setText(share.optString("text"));
        content.setImageUrl(share.optString("imageUrl"));
        content.setUrl(share.optString("url"));
        // The share content is stored before refreshViewState, so the panel it chooses can use it.
        activity.shareContent = content;
        activity.loadingPanel.setVisibility(View.GONE);
        activity.refreshViewState();
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.showError(errorMsg);
    }
}
