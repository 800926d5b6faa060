/*
 * Fills the phone login form from a spinner of saved phones: the picked entry becomes the
 * activity's selected phone and the text of its phone field.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Fills the phone field with the saved phone picked in the spinner.
 */
class AccountSelectListener implements AdapterView.OnItemSelectedListener {

    private final PhoneLoginActivity activity;
    private final String[] phones;

    AccountSelectListener(PhoneLoginActivity activity, String[] phones) {
        this.activity = activity;
        this.phones = phones;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the array the spinner was built from, so that array must match the
        // spinner's entries in order and count.
        activity.selectedPhone = phones[position];
        activity.phoneEdit.setText(phones[position]);
        // The cursor goes after the last character, so typing continues at the end.
        activity.phoneEdit.setSelection(phones[position].length());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
