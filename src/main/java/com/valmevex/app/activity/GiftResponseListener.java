/*
 * Receives the server's exchange code for the gift chosen in BaseGiftPkgActivity. On success it
 * stores the code on activity.selectedGift, puts it on the clipboard, toasts it and calls
 * onCodeReceived; on failure it toasts the server's message. Both paths hide the loading view
 * first.
 */
package com.valmevex.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the code the server gave for the picked gift: keeps, copies and shows it, or shows why
 * none came.
 */
public class GiftResponseListener extends HttpCallback {

    private final BaseGiftPkgActivity activity;

    public GiftResponseListener(BaseGiftPkgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        activity.getLoadingView().setVisibility(View.GONE);
        // The result is expected as a String. The code is set on the gift before onCodeReceived,
        // so the screen finds it already stored.
        String code = (String) obj;
        activity.selectedGift.setExchangeCode(code);
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
        // The toast reads the exchange_code text, then the code, then the already_copy text.
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.exchange_code)
                + code + activity.getString(R.string.already_copy), Toast.LENGTH_LONG).show();
        activity.onCodeReceived(code);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.getLoadingView().setVisibility(View.GONE);
        Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }
}
