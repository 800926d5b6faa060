package com.valmevex.app.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.valmevex.app.adapter.ResultAdapter;
import com.valmevex.app.model.SearchResults;
import com.valmevex.common.http.HttpCallback;

/**
 * Hears the first page of a submitted search: shows the apps and articles found, or the error.
 */
public class SuggestionHandler extends HttpCallback {
    private final SearchActivity activity;

    public SuggestionHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object... args) {
        SearchActivity a = activity;
        a.progressPanel.setVisibility(View.GONE);
        if (!Integer.valueOf(0).equals(args[0])) {
            a.showError((String) args[1]);
            return;
        }
        SearchResults found = (SearchResults) args[2];
        a.searchResults.getApps().addAll(found.getApps());
        a.searchResults.getArticles().addAll(found.getArticles());
        a.searchResults.setAppTotal(found.getAppTotal());
        a.searchResults.setArticleTotal(found.getArticleTotal());
        showResults(a);
    }

    /** Rebuilds the rows; pulling up pages on while only one kind was found and more are left. */
    static void showResults(SearchActivity a) {
        SearchResults r = a.searchResults;
        a.rebuildDisplayList(-1);
        if (a.searchAdapter == null) {
            a.searchAdapter = new ResultAdapter(a, a.displayItems);
            a.resultList.setAdapter(a.searchAdapter);
        } else {
            a.searchAdapter.notifyDataSetChanged();
        }
        boolean more = r.getAppTotal() == 0 ? r.getArticles().size() < r.getArticleTotal()
                : r.getArticleTotal() == 0 && r.getApps().size() < r.getAppTotal();
        a.resultList.setMode(more ? Mode.PULL_FROM_END : Mode.DISABLED);
        a.resultList.setEmptyView(a.emptyText);
        a.resultList.setVisibility(View.VISIBLE);
    }
}
