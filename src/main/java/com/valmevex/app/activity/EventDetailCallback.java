/*
 * Callback for the event detail load in EventDetailActivity. On success it stores the event, loads
 * its HTML into the web view, disables the take button for an ended event and reveals the page. On
 * error it shows the retry panel with the message.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.TextView;

import com.valmevex.app.model.EventInfo;
import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpCallback;

/**
 * Shows the loaded event in EventDetailActivity: its page and the take button, disabled once the
 * event has ended.
 */
public class EventDetailCallback extends HttpCallback {

    private final EventDetailActivity activity;

    public EventDetailCallback(EventDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        EventInfo event = (EventInfo) obj;
        activity.eventInfo = event;
        activity.webView.loadDataWithBaseURL(null, event.getContent(), "text/html", "UTF-8", null);
        // An event that has not ended leaves the take button as it already was.
        if (event.isEnded()) {
            activity.takeButton.setEnabled(false);
            activity.takeButton.setText(R.string.event_ended);
        }
        // The loading panel is hidden, and the page and bottom bar shown, only after the content
        // and button are set.
        activity.loadingPanel.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        activity.bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.loadingPanel.setVisibility(View.GONE);
        activity.netStatusPanel.setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.tv_refresh_warn)).setText(errorMsg);
    }
}
