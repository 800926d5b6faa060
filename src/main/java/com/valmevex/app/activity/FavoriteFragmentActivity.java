/*
 * Screen listing the favorites from the collect DAO. The list is rebuilt in onResume from
 * queryAll, so favorites changed elsewhere appear on return. Each favorite becomes a two-line row
 * with its title, its kind and its date. The favorites list and the rows share one order, so a
 * tap's position indexes favorites directly and opens that entry by URI.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.model.CollectInfo;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The favorites kept by the collect DAO, apps and articles, the latest first; a tap opens one.
 */
public class FavoriteFragmentActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List<CollectInfo> favorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ((TitleBar) findViewById(R.id.iw_title_panel)).setCenterTitle(getString(R.string.my_favorite));
        listView = (ListView) findViewById(R.id.lv_list);
        TextView empty = (TextView) findViewById(R.id.tv_empty);
        empty.setText(R.string.manage_list_empty);
        // The empty text shows whenever the adapter has no rows.
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // favorites and the adapter are both replaced on each resume, so a click always indexes
        // the list its rows were built from.
        favorites = DaoFactory.createCollectInfoDao().queryAll(this);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (CollectInfo info : favorites) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", info.getTitle());
            // Type 3 is labelled as an app and any other type as an article. The date part uses
            // the yyyy-MM-dd pattern.
            row.put("info", getString(info.getType() == 3 ? R.string.favorite_app : R.string.favorite_article)
                    + "  " + DateFormat.format("yyyy-MM-dd", info.getTime()));
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] { "title", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectInfo info = favorites.get(position);
        Utils.startInternalActivityByUri(this, "valmevex://appstore/" + (info.getType() == 3 ? "app" : "article")
                + "?id=" + info.getId());
    }
}
