/*
 * Merges a search response into SearchActivity's shared results object and redraws the list.
 * callback unpacks the arguments (status code, message, results). showResults reads only the
 * activity's fields, builds the adapter once and afterwards only notifies it.
 */
package com.valmevex.app.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.valmevex.app.adapter.ResultAdapter;
import com.valmevex.app.model.SearchResults;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the first page of a submitted search: shows the apps and articles found, or the error.
 */
public class SearchResultsHandler extends HttpCallback {
    private final SearchActivity activity;

    public SearchResultsHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object... args) {
        activity.progressPanel.setVisibility(View.GONE);
        // A status other than 0 means failure; args[1] is then the message, and args[2] is never
        // read.
        if (!Integer.valueOf(0).equals(args[0])) {
            activity.showError((String) args[1]);
            return;
        }
        // Results are appended, not replaced, so each response adds to what is already held; the
        // totals are overwritten with the latest counts.
        SearchResults found = (SearchResults) args[2];
        activity.searchResults.getApps().addAll(found.getApps());
        activity.searchResults.getArticles().addAll(found.getArticles());
        activity.searchResults.setAppTotal(found.getAppTotal());
        activity.searchResults.setArticleTotal(found.getArticleTotal());
        showResults(activity);
    }

    /** Rebuilds the rows; pulling up pages on while only one kind was found and more are left. */
    static void showResults(SearchActivity activity) {
        SearchResults results = activity.searchResults;
        activity.rebuildDisplayList(-1);
        if (activity.searchAdapter == null) {
            activity.searchAdapter = new ResultAdapter(activity, activity.displayItems);
            activity.resultList.setAdapter(activity.searchAdapter);
        } else {
            activity.searchAdapter.notifyDataSetChanged();
        }
        // Paging on pull stays on only when exactly one kind has a total. With app total 0 and 10
        // of 25 articles held, it is true; with both totals nonzero, or both zero, it is false.
        boolean more = results.getAppTotal() == 0 ? results.getArticles().size() < results.getArticleTotal()
                : results.getArticleTotal() == 0 && results.getApps().size() < results.getAppTotal();
        activity.resultList.setMode(more ? Mode.PULL_FROM_END : Mode.DISABLED);
        activity.resultList.setEmptyView(activity.emptyText);
        activity.resultList.setVisibility(View.VISIBLE);
    }
}
