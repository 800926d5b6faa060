/*
 * Shows a short toast for each ShareSDK outcome: success, failure or cancel.
 */
package com.valmevex.app.sdkshare;

import android.content.Context;
import android.widget.Toast;

import com.valmevex.app.store.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Hears how a share of IwSharer ended and tells the user.
 */
public class ShareCallback implements PlatformActionListener {

    /**
     * The listener keeps the application context rather than the caller's, so a screen passed in
     * is not referenced for as long as ShareSDK holds this listener.
     */
    private final Context context;

    public ShareCallback(Context context, ShareContent share) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // All three callbacks ignore the platform and the action, so every platform gets the same
        // messages.
        Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(context, R.string.share_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(context, R.string.share_cancel, Toast.LENGTH_SHORT).show();
    }
}
