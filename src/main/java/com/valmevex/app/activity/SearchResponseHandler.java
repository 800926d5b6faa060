package com.valmevex.app.activity;

import android.view.View;

import com.valmevex.app.adapter.SuggestionAdapter;
import com.valmevex.common.http.HttpCallback;

import java.util.List;

/**
 * Hears the suggestions for what is being typed and shows them, unless a search was submitted.
 */
public class SearchResponseHandler extends HttpCallback {
    private final SearchActivity activity;

    public SearchResponseHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object... args) {
        SearchActivity a = activity;
        if (!Integer.valueOf(0).equals(args[0]) || !a.searching) {
            return;
        }
        a.suggestions.clear();
        a.suggestions.addAll((List) args[2]);
        if (a.suggestionAdapter == null) {
            a.suggestionAdapter = new SuggestionAdapter(a, a.suggestions);
            a.suggestionList.setAdapter(a.suggestionAdapter);
        } else {
            a.suggestionAdapter.notifyDataSetChanged();
        }
        a.suggestionList.setVisibility(a.suggestions.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
