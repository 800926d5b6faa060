/*
 * Same paging as PagedResultsHandler, but the new page is added to the found articles instead of
 * the apps.
 */
package com.valmevex.app.activity;

import java.util.List;

/**
 * Hears a further page of the articles found and adds it to the results.
 */
public class MoreResultsHandler extends PagedResultsHandler {

    public MoreResultsHandler(SearchActivity activity) {
        super(activity);
    }

    @Override
    List target() {
        // target names the list that callback fills.
        return activity.searchResults.getArticles();
    }
}
