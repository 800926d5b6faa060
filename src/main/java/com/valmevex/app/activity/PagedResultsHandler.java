/*
 * Adds a further page of search results to the list that target returns, then redraws the results
 * through SearchResultsHandler.showResults. Subclasses override target to choose the list.
 */
package com.valmevex.app.activity;

import android.widget.Toast;

import com.valmevex.common.http.HttpCallback;

import java.util.List;

/**
 * Hears a further page of the apps found and adds it to the results.
 */
public class PagedResultsHandler extends HttpCallback {
    final SearchActivity activity;

    public PagedResultsHandler(SearchActivity activity) {
        this.activity = activity;
    }

    List target() {
        return activity.searchResults.getApps();
    }

    @Override
    public void callback(Object... args) {
        // Ends pull-to-refresh first in both outcomes.
        activity.resultList.onRefreshComplete();
        // args[0] is the status, 0 on success; args[2] is the page and args[1] the error text.
        // equals also copes with a null status.
        if (Integer.valueOf(0).equals(args[0])) {
            target().addAll((List) args[2]);
            SearchResultsHandler.showResults(activity);
        } else {
            Toast.makeText(activity, (String) args[1], Toast.LENGTH_SHORT).show();
        }
    }
}
