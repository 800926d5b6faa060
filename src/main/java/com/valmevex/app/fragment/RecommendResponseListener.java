/*
 * Reads the result as an argument array: args[0] is the code, 0 meaning success, args[1] the
 * message and args[2] the page's list. It works directly on IndexFragment's fields and ends the
 * pull animation first in every case.
 */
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
        fragment.listView.onRefreshComplete();
        // Integer.valueOf(0).equals avoids unboxing, so a null code counts as failure instead of
        // throwing.
        if (!Integer.valueOf(0).equals(args[0])) {
            // With nothing listed the error display replaces the list; otherwise the items stay
            // and a toast tells the error.
            if (fragment.items.isEmpty()) {
                IndexFragment.displayError(fragment, (String) args[1]);
            } else {
                Toast.makeText(fragment.context, (String) args[1], Toast.LENGTH_SHORT).show();
            }
            return;
        }
        List page = (List) args[2];
        // isRefresh marks a reload: the old items go and the end notice is enabled before the page
        // is added.
        if (fragment.isRefresh) {
            fragment.items.clear();
            IndexFragment.enableEndNotice(fragment);
        }
        fragment.items.addAll(page);
        // A short page is the last one: only pulling down to reload is left.
        fragment.listView.setMode(page.size() < 20 ? Mode.PULL_FROM_START : Mode.BOTH);
        // The adapter and empty view are set up on the first successful page; later pages only
        // notify the adapter.
        if (fragment.listAdapter == null) {
            fragment.listAdapter = new RecommendAdapter(fragment.context, fragment.items);
            fragment.listView.setAdapter(fragment.listAdapter);
            fragment.listView.setEmptyView(fragment.emptyView);
        } else {
            fragment.listAdapter.notifyDataSetChanged();
        }
        fragment.progressPanel.setVisibility(View.GONE);
        fragment.networkStatusPanel.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);
    }
}
