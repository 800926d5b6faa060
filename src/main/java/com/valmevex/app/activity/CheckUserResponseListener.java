/*
 * Handles the account check of the password-retrieval flow. A found account passes its user name,
 * phone and checksum as extras to RetrievePassResetActivity. The check screen then finishes, so
 * back does not return to it.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.view.View;

import com.valmevex.app.model.UserAccount;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the account check: opens the password reset with the name, phone and checksum, or shows
 * the error.
 */
class CheckUserResponseListener extends HttpCallback {

    private final CheckUserActivity activity;

    CheckUserResponseListener(CheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        UserAccount user = (UserAccount) obj;
        // The loading bar is hidden on the success path; the error path only shows the toast.
        activity.loadingBar.setVisibility(View.GONE);
        Intent intent = new Intent(activity, RetrievePassResetActivity.class);
        // The extras use the keys username, phone and checksum, and the reset screen has to read
        // the same keys.
        intent.putExtra("username", user.getUserName());
        intent.putExtra("phone", user.getPhone());
        intent.putExtra("checksum", user.getChecksum());
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.showErrorToast(errorMsg);
    }
}
