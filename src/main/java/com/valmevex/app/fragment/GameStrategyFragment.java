/*
 * Shows the article list for category 1 in the list view that the base class provides, and opens
 * an article's internal page when a row is tapped. onActivityCreated builds the adapter over the
 * shared data list, and refreshData asks the base class to load category 1. getAdapter returns
 * null until onActivityCreated has run.
 */
package com.valmevex.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.adapter.StrategyAdapter;
import com.valmevex.app.util.Utils;

public class GameStrategyFragment extends BaseOriginalFragment
        implements AdapterView.OnItemClickListener {
    private StrategyAdapter adapter = null;
    private final int categoryId = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        adapter = new StrategyAdapter(activity, dataList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The item comes from the list's own adapter, so the position matches the row shown. Its
        // id completes the internal article URI.
        ArticleInfo item = (ArticleInfo) parent.getAdapter().getItem(position);

        StringBuilder uri = new StringBuilder(
                "valmevex://appstore/article?id=");
        uri.append(item.getId());

        Utils.startInternalActivityByUri(getActivity(), uri.toString());

    }

    @Override
    protected final void refreshData() {
        super.loadData(categoryId);
    }

    @Override
    protected final BaseAdapter getAdapter() {
        return adapter;
    }
}
