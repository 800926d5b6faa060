/*
 * Applies each loaded page of a topic to GameSpecialActivity's fields. The banner header is
 * refreshed every time, while the app list is either reset (on a refresh) or extended.
 */
package com.valmevex.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.Specials;
import com.valmevex.app.store.R;
import com.valmevex.common.http.HttpCallback;

/**
 * Shows a page of a topic in GameSpecialActivity: its banner header, whose link the banner opens,
 * and its apps.
 */
public class SpecialCallback extends HttpCallback {

    private final GameSpecialActivity activity;

    public SpecialCallback(GameSpecialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        Specials special = (Specials) obj;
        // Ends the pull-to-refresh state first, on success and on error alike, so the list never
        // stays stuck refreshing.
        activity.listView.onRefreshComplete();
        activity.bannerTitle.setText(special.bannerTitle);
        activity.bannerTitle.setVisibility(
                TextUtils.isEmpty(special.bannerTitle) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(special.bannerImage, activity.bannerImage,
                MosApplication.getInstance().getDisplayOptions(R.drawable.ic_banner_default));
        activity.itemUri = special.bannerUri;
        // On a refresh the old items are dropped before the new ones are added. When paging on, an
        // empty page means the end and a toast says so, though the empty page is still appended.
        if (activity.isRefreshing) {
            activity.items.clear();
        } else if (special.items.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), R.string.iw_already_end,
                    Toast.LENGTH_SHORT).show();
        }
        activity.items.addAll(special.items);
        ListView list = activity.listView.getRefreshableView();
        // Removing the header before adding it keeps exactly one header however many pages arrive.
        list.removeHeaderView(activity.headerView);
        list.addHeaderView(activity.headerView);
        activity.adapter.notifyDataSetChanged();
        activity.progressPanel.setVisibility(View.GONE);
        activity.netStatusPanel.setVisibility(View.GONE);
        activity.listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.listView.onRefreshComplete();
        activity.showError(errorMsg);
    }
}
