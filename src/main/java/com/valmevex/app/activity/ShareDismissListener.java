/*
 * Registered on the share popup of OriginalDetailActivity; on every dismissal, whatever closed the
 * popup, the activity's shareTagView is hidden.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Hides the share popup's anchor mark in OriginalDetailActivity when the popup closes.
 */
public class ShareDismissListener implements PopupWindow.OnDismissListener {

    private final OriginalDetailActivity activity;

    public ShareDismissListener(OriginalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.shareTagView.setVisibility(View.GONE);
    }
}
