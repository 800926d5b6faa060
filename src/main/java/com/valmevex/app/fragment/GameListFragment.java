/*
 * Binds an AppListAdapter to dataList before the first load and pages through the category whose
 * id comes from the arguments. A tap takes the AppItem at that position and opens its app page by
 * id through an internal valmevex URI.
 */
package com.valmevex.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valmevex.app.adapter.AppListAdapter;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;

/**
 * The games of the category given by the "id" argument, 20 a page; a tap opens a game's detail.
 */
public class GameListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private AppListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getSimpleName follows the runtime class, so a RankFragment passes its own name here.
        adapter = new AppListAdapter(activity, dataList, getClass().getSimpleName());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = (AppItem) parent.getAdapter().getItem(position);
        Utils.startInternalActivityByUri(activity,
                "valmevex://appstore/app?id=" + item.getAppInfo().getAppId());
    }

    @Override
    protected void refreshData() {
        loadPage(0);
    }

    @Override
    protected void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getUrl(int start) {
        // e.g. id 3 and start 20 give the category apps address followed by 3?start=20&limit=20.
        return ApiUrls.CATEGORY_APPS_URL + getArguments().getInt("id") + "?start=" + start
                + "&limit=20";
    }
}
