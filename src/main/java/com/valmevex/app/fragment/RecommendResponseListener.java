package com.valmevex.app.fragment;

import android.view.View;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.valmevex.app.adapter.RecommendAdapter;
import com.valmevex.common.http.HttpCallback;

import java.util.List;

/**
 * Hears a page of the home list: fills or extends the list, or shows the error.
 */
public class RecommendResponseListener extends HttpCallback {
    private final IndexFragment fragment;

    public RecommendResponseListener(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(Object... args) {
        IndexFragment f = fragment;
        f.listView.onRefreshComplete();
        if (!Integer.valueOf(0).equals(args[0])) {
            if (f.items.isEmpty()) {
                IndexFragment.displayError(f, (String) args[1]);
            } else {
                Toast.makeText(f.context, (String) args[1], Toast.LENGTH_SHORT).show();
            }
            return;
        }
        List page = (List) args[2];
        if (f.isRefresh) {
            f.items.clear();
            IndexFragment.enableEndNotice(f);
        }
        f.items.addAll(page);
        // A short page is the last one: only pulling down to reload is left.
        f.listView.setMode(page.size() < 20 ? Mode.PULL_FROM_START : Mode.BOTH);
        if (f.listAdapter == null) {
            f.listAdapter = new RecommendAdapter(f.context, f.items);
            f.listView.setAdapter(f.listAdapter);
            f.listView.setEmptyView(f.emptyView);
        } else {
            f.listAdapter.notifyDataSetChanged();
        }
        f.progressPanel.setVisibility(View.GONE);
        f.networkStatusPanel.setVisibility(View.GONE);
        f.listView.setVisibility(View.VISIBLE);
    }
}
