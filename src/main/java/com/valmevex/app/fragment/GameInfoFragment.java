/*
 * Binds a StrategyAdapter to the shared dataList before the base class's first load, which loads
 * category 2 through loadData, and builds the article address from the tapped item's id.
 */
package com.valmevex.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valmevex.app.adapter.StrategyAdapter;
import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.util.Utils;

/**
 * News tab. Shows the articles of category 2 and opens an article's detail page when one is tapped.
 */
public class GameInfoFragment extends BaseOriginalFragment
        implements AdapterView.OnItemClickListener {
    private StrategyAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        adapter = new StrategyAdapter(activity, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // super comes last because it calls refreshData, and results need the adapter already set.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArticleInfo item = (ArticleInfo) parent.getAdapter().getItem(position);
        Utils.startInternalActivityByUri(getActivity(),
                "valmevex://appstore/article?id=" + item.getId());
    }

    @Override
    protected void refreshData() {
        loadData(2);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }
}
