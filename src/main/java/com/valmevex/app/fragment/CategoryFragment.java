/*
 * Uses the raw ResponseParser, so onSuccess gets a JSONArray and turns each object into a map of
 * id, name and description before the base class stores it. A two-line SimpleAdapter shows name
 * and description from dataList, and a tap opens an internal valmevex URI built from the id and
 * the encoded name.
 */
package com.valmevex.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.valmevex.app.parser.ResponseParser;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The category tab: each category's name and description; a tap opens the category's games.
 */
public class CategoryFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private SimpleAdapter adapter;

    public CategoryFragment() {
        parser = new ResponseParser();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Bound to dataList itself, so refreshList only has to notify it; built before
        // super.onActivityCreated starts the first load.
        adapter = new SimpleAdapter(activity, dataList, android.R.layout.simple_list_item_2,
                new String[] {"name", "description"},
                new int[] {android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSuccess(Object data) {
        JSONArray array = (JSONArray) data;
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            Map<String, Object> category = new HashMap<String, Object>();
            // The id is not shown but kept for the tap; missing fields fall back to optInt's and
            // optString's defaults.
            category.put("id", json.optInt("id"));
            category.put("name", json.optString("name"));
            category.put("description", json.optString("description"));
            list.add(category);
        }
        // The base class then replaces or appends and sets the pull mode from this list's size.
        super.onSuccess(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map category = (Map) parent.getAdapter().getItem(position);
        // Uri.encode keeps spaces or an ampersand in the name from breaking the query: e.g. id 5
        // and name A&B give category?id=5&title=A%26B.
        Utils.startInternalActivityByUri(activity, "valmevex://appstore/category?id="
                + category.get("id") + "&title=" + Uri.encode((String) category.get("name")));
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
        // The same address is used for every offset; start is not part of it.
        return ApiUrls.CATEGORY_LIST_URL;
    }
}
