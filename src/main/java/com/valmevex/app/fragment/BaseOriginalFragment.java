/*
 * Switches the parser to articles and builds page addresses from the category stored by loadData;
 * subclasses call loadData with their category and supply the adapter to redraw.
 */
package com.valmevex.app.fragment;

import android.widget.BaseAdapter;

import com.valmevex.app.parser.ArticleParser;
import com.valmevex.app.util.ApiUrls;

/**
 * A tab of the original page: the articles of one category, 20 a page.
 */
public abstract class BaseOriginalFragment extends BaseListFragment {
    private int categoryId;

    public BaseOriginalFragment() {
        parser = new ArticleParser();
    }

    protected abstract BaseAdapter getAdapter();

    @Override
    protected void refreshList() {
        getAdapter().notifyDataSetChanged();
    }

    protected final void loadData(int categoryId) {
        // Stored before loadPage, since getUrl reads it: e.g. category 2 and start 40 give
        // ?category=2&start=40&limit=20.
        this.categoryId = categoryId;
        loadPage(0);
    }

    @Override
    protected String getUrl(int start) {
        return ApiUrls.ARTICLE_URL + "?category=" + categoryId + "&start=" + start + "&limit=20";
    }
}
