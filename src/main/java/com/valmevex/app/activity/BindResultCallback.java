/*
 * Handles the result of binding a phone. On success it copies the returned account's phone into
 * the current user, saves that user, shows a toast and closes the binding screen. On error it
 * shows the message.
 */
package com.valmevex.app.activity;

import android.widget.Toast;

import com.valmevex.app.model.UserAccount;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.util.UserUtil;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the phone binding: keeps the user's new phone, tells of the success and closes, or shows
 * the error.
 */
class BindResultCallback extends HttpCallback {

    private final PhoneBindActivity activity;

    BindResultCallback(PhoneBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        // Only the phone is taken from the returned account, and the rest of the current user is
        // kept. saveUser runs after setPhone, so the saved user holds the new phone.
        UserUtil.getUser().setPhone(((UserAccount) obj).getPhone());
        UserUtil.saveUser();
        ToastUtil.show(activity, activity.getString(R.string.band_phone_success), Toast.LENGTH_SHORT);
        activity.finish();
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.showError(errorMsg);
    }
}
