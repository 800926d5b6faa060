/*
 * After each edit, looks up a saved user by the trimmed phone number. If one exists with a
 * non-empty token, the password and invite panels are hidden; otherwise both are shown again.
 */
package com.valmevex.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.valmevex.app.model.UserAccount;
import com.valmevex.app.util.UserUtil;

/**
 * Hides the code and invite fields while the phone typed has a saved token (it logs in by the
 * token), and shows them otherwise.
 */
class PhoneTextWatcher implements TextWatcher {

    private final PhoneLoginActivity activity;

    PhoneTextWatcher(PhoneLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming lets a number typed with leading or trailing spaces still match a saved phone.
        UserAccount user = UserUtil.getUserByPhone(s.toString().trim());
        // No saved user, or one without a token, leaves the panels visible.
        int visibility = user != null && !TextUtils.isEmpty(user.getToken()) ? View.GONE : View.VISIBLE;
        activity.passwordPanel.setVisibility(visibility);
        activity.invitePanel.setVisibility(visibility);
    }
}
