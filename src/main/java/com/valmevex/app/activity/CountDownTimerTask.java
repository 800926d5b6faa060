/*
 * One-minute countdown for the phone binding screen. It writes the remaining seconds into the
 * verify text every second and calls stopCountDown when it ends.
 */
package com.valmevex.app.activity;

import android.os.CountDownTimer;

import com.valmevex.app.store.R;

/**
 * Counts down the minute before another binding code may be asked for.
 */
class CountDownTimerTask extends CountDownTimer {

    private final PhoneBindActivity activity;

    CountDownTimerTask(PhoneBindActivity activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The seconds are truncated, so 45300 ms left shows 45.
        activity.verifyTextView.setText(activity.getString(R.string.resend_after, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        activity.stopCountDown();
    }
}
