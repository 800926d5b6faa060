/*
 * Timer task that clears the main activity's exitPending flag when it fires. It runs on the
 * Timer's thread, not the main thread.
 */
package com.valmevex.app.activity;

import java.util.TimerTask;

/**
 * Ends the wait for the second back press.
 */
public class ExitTimerTask extends TimerTask {
    private final MainFragmentActivity activity;

    public ExitTimerTask(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
