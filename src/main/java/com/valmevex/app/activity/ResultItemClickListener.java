/*
 * Routes taps on SearchActivity's mixed result list by the row item's type code, either launching
 * an internal deep link or asking the activity to page in more results.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.valmevex.app.model.ListItem;
import com.valmevex.app.util.Utils;

/**
 * Opens a found app or article; a "more" row shows only its kind and loads its next page.
 */
public class ResultItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchActivity activity;

    public ResultItemClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position decides the action; unknown types reach
        // default and do nothing.
        ListItem item = (ListItem) parent.getAdapter().getItem(position);
        switch (item.getType()) {
        case 1:
            Utils.startInternalActivityByUri(activity,
                    "valmevex://appstore/app?id=" + item.getApp().getAppInfo().getAppId());
            break;
        case 2:
        // Types 2 and 5 both carry an article and open the same article page.
        case 5:
            Utils.startInternalActivityByUri(activity,
                    "valmevex://appstore/article?id=" + item.getArticle().getId());
            break;
        case 3:
            activity.rebuildDisplayList(1);
            activity.searchAdapter.notifyDataSetChanged();
            // The number of apps already held is the offset for the next page, so 20 loaded apps
            // asks from offset 20; the display list is rebuilt and the adapter notified before the
            // request goes out.
            activity.loadMoreApps(activity.searchResults.getApps().size());
            break;
        case 6:
            activity.rebuildDisplayList(0);
            activity.searchAdapter.notifyDataSetChanged();
            activity.loadMoreArticles(activity.searchResults.getArticles().size());
            break;
        default:
            break;
        }
    }
}
