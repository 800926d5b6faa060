/*
 * Shows the clear button only while the password field has focus and is not empty;
 * PasswordTextWatcher checks the same two conditions when the text changes.
 */
package com.valmevex.app.activity;

import android.view.View;

/**
 * Shows the password's clear button while the field has focus and text.
 */
class PasswordFocusListener implements View.OnFocusChangeListener {

    private final LoginActivity activity;

    PasswordFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus always hides the button.
        boolean show = hasFocus && activity.passwordInput.length() > 0;
        activity.passwordClearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
