/*
 * Acts after every edit of LoginActivity's name field; the other two TextWatcher callbacks are
 * empty.
 */
package com.valmevex.app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the name's clear button while the focused field has text; another name drops the saved
 * token's stand-in password.
 */
class UsernameTextWatcher implements TextWatcher {

    private final LoginActivity activity;

    UsernameTextWatcher(LoginActivity activity) {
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
        // Mirrors UsernameFocusListener's rule, so the button follows both typing and focus.
        boolean show = s.length() > 0 && activity.usernameInput.hasFocus();
        activity.usernameClearButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // A password field holding exactly this literal is emptied whenever the name changes; any
        // other password text is kept.
        if ("fakepassword".equals(activity.passwordInput.getText().toString())) {
            activity.passwordInput.setText("");
        }
    }
}
