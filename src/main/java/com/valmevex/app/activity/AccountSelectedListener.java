/*
 * Fills the login form from a spinner of saved user names. The picked name goes into the username
 * field and the activity's lastUsername. The password field is then set by whether UserUtil holds
 * a token for that name.
 */
package com.valmevex.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valmevex.app.model.UserAccount;
import com.valmevex.app.util.UserUtil;

/**
 * Fills the login form with the saved account picked in the spinner (its token, if it has one).
 */
class AccountSelectedListener implements AdapterView.OnItemSelectedListener {

    private final LoginActivity activity;
    private final String[] users;

    AccountSelectedListener(LoginActivity activity, String[] users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String name = users[position];
        activity.lastUsername = name;
        activity.usernameInput.setText(name);
        activity.usernameInput.setSelection(name.length());
        UserAccount user = UserUtil.getUserByName(name);
        // A name UserUtil no longer knows, or an account with a null or empty token, counts as
        // having none, and the password field is cleared. Only a stored token puts the fixed text
        // in the field.
        boolean hasToken = user != null && !TextUtils.isEmpty(user.getToken());
        activity.passwordInput.setText(hasToken ? "fakepassword" : "");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
