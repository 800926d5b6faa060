/*
 * Works with UsernameTextWatcher to keep LoginActivity's clear button in step; this side reacts to
 * changes of focus.
 */
package com.valmevex.app.activity;

import android.view.View;

/**
 * Shows the name's clear button while the field has focus and text.
 */
class UsernameFocusListener implements View.OnFocusChangeListener {

    private final LoginActivity activity;

    UsernameFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Both are needed: focus with an empty field, or text without focus, hides the button.
        boolean show = hasFocus && activity.usernameInput.length() > 0;
        activity.usernameClearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
