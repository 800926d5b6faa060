/*
 * Updates the password clear button after every edit: visible when the field has text and focus,
 * hidden otherwise. PasswordFocusListener applies the same rule on focus changes.
 */
package com.valmevex.app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the password's clear button while the focused field has text.
 */
class PasswordTextWatcher implements TextWatcher {

    private final LoginActivity activity;

    PasswordTextWatcher(LoginActivity activity) {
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
        // Emptying the field makes the length 0 and hides the button, even while the field has
        // focus.
        boolean show = s.length() > 0 && activity.passwordInput.hasFocus();
        activity.passwordClearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
