/*
 * ManageFragment hands it the sign-in request: success toasts the points from the reply's added
 * field and refreshes the sign-in button, failure only toasts the error message.
 */
package com.valmevex.app.fragment;

import android.widget.Toast;

import com.valmevex.app.store.R;
import com.valmevex.app.tasks.CompleteMissionTask;
import com.valmevex.common.http.HttpCallback;

import org.json.JSONObject;

/**
 * Hears the daily sign-in: tells the points it gave and marks the button, or shows the error.
 */
public class SignInCallback extends HttpCallback {
    private final ManageFragment fragment;

    public SignInCallback(ManageFragment fragment, CompleteMissionTask task) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object obj) {
        Toast.makeText(fragment.activity, fragment.getString(R.string.sign_in_success,
                ((JSONObject) obj).optInt("added")), Toast.LENGTH_SHORT).show();
        ManageFragment.refreshSignInButton(fragment);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        Toast.makeText(fragment.activity, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
