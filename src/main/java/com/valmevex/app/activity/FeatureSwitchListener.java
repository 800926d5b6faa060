/*
 * Page-switch listener for the start guide's ViewFlow that checks the radio button matching the
 * page shown.
 */
package com.valmevex.app.activity;

import android.content.Intent;
import android.view.View;

import com.valmevex.app.widget.ViewFlow;

/**
 * Marks the guide's current page; moving past the last picture opens the main screen.
 */
public class FeatureSwitchListener implements ViewFlow.ViewSwitchListener {
    private final FlashStartActivity activity;

    public FeatureSwitchListener(FlashStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitched(View view, int position) {
        if (position == 0) {
            activity.radioButton1.setChecked(true);
        } else if (position == 1) {
            activity.radioButton2.setChecked(true);
        } else {
            // Every position from 2 up is treated as the last page. It checks the third button,
            // opens the main screen and finishes the guide, so back does not return to it.
            activity.radioButton3.setChecked(true);
            activity.startActivity(new Intent(activity, MainFragmentActivity.class));
            activity.finish();
        }
    }
}
