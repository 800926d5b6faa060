/*
 * Fills SearchActivity's suggestion list from the request for the typed text, creating the adapter
 * on the first result and reusing it afterwards.
 */
package com.valmevex.app.activity;

import android.view.View;

import com.valmevex.app.adapter.SuggestionAdapter;
import com.valmevex.common.http.HttpCallback;

import java.util.List;

/**
 * Hears the suggestions for what is being typed and shows them, unless a search was submitted.
 */
public class SuggestionHandler extends HttpCallback {
    private final SearchActivity activity;

    public SuggestionHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(Object... args) {
        // A failed response, or one that arrives while activity.searching is false, is dropped, so
        // a late answer does not reopen the list.
        if (!Integer.valueOf(0).equals(args[0]) || !activity.searching) {
            return;
        }
        activity.suggestions.clear();
        activity.suggestions.addAll((List) args[2]);
        if (activity.suggestionAdapter == null) {
            activity.suggestionAdapter = new SuggestionAdapter(activity, activity.suggestions);
            activity.suggestionList.setAdapter(activity.suggestionAdapter);
        } else {
            activity.suggestionAdapter.notifyDataSetChanged();
        }
        // An empty result hides the list instead of showing a blank box.
        activity.suggestionList.setVisibility(activity.suggestions.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
