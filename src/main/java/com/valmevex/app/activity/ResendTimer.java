/*
 * Drives the countdown label on PhoneLoginActivity's verify button, ticking once a second, and
 * hands control back to the activity when the time runs out.
 */
package com.valmevex.app.activity;

import android.os.CountDownTimer;

import com.valmevex.app.store.R;

/**
 * Counts down the minute before another login code may be asked for.
 */
class ResendTimer extends CountDownTimer {

    private final PhoneLoginActivity activity;

    ResendTimer(PhoneLoginActivity activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds left, rounded down: 59,400 ms shows 59.
        activity.verifyButton.setText(activity.getString(R.string.resend_after, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.cancelResendTimer();
    }
}
