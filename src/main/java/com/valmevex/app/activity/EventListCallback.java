/*
 * Handles one page of EventListActivity's list. The activity's fromStart flag makes the page
 * replace the items, and otherwise it is appended. The adapter is created once around the items
 * list and only notified afterwards, and hasMore records whether paging may continue.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.Toast;

import com.valmevex.app.adapter.EventAdapter;
import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpCallback;

import java.util.List;

/**
 * Shows a page of events in EventListActivity, or its retry panel when nothing is shown yet.
 */
public class EventListCallback extends HttpCallback {

    private final EventListActivity activity;

    public EventListCallback(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        List list = (List) obj;
        // The pull-to-refresh indicator is stopped on both success and error.
        activity.listView.onRefreshComplete();
        if (activity.fromStart) {
            activity.items.clear();
        } else if (list.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.is_already_end,
                    Toast.LENGTH_SHORT).show();
        }
        // Any non-empty page keeps hasMore true; only an empty page stops further loads.
        activity.hasMore = !list.isEmpty();
        activity.items.addAll(list);
        if (activity.adapter == null) {
            activity.adapter = new EventAdapter(activity, activity.items);
            activity.listView.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        activity.loadingPanel.setVisibility(View.GONE);
        activity.netStatusPanel.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.listView.onRefreshComplete();
        // Before anything is shown, the error replaces the screen with the retry panel. Once items
        // are shown, they stay and the error is a toast.
        if (activity.items.isEmpty()) {
            activity.showError(errorMsg);
        } else {
            Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
