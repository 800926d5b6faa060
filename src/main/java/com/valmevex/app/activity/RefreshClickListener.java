/*
 * Retries the mission request by calling loadList when the error panel is tapped.
 */
package com.valmevex.app.activity;

import android.view.View;

/**
 * Loads the mission list again from the error panel.
 */
class RefreshClickListener implements View.OnClickListener {

    private final MissionListActivity activity;

    RefreshClickListener(MissionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadList();
    }
}
