/*
 * Callback for the article detail load, and click handler for the related items. On success it
 * stores the article on OriginalDetailActivity and fills the header views and the web view. It
 * binds the article's app to the bottom panel when there is one, and fills two related views whose
 * clicks come back here. On error it swaps the progress panel for the retry panel showing the
 * message.
 */
package com.valmevex.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valmevex.app.adapter.RelatedAdapter;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;
import com.valmevex.common.http.HttpCallback;

/**
 * Shows the loaded article in OriginalDetailActivity: its text, its app with the download button,
 * and its related apps and articles, each opening its own screen.
 */
public class DetailLoadCallback extends HttpCallback implements AdapterView.OnItemClickListener {

    private final OriginalDetailActivity activity;

    public DetailLoadCallback(OriginalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        ArticleInfo article = (ArticleInfo) obj;
        // detailInfo and loaded are set first. The share button is revealed only at the end of
        // this method, after every view has been filled.
        activity.detailInfo = article;
        activity.loaded = true;
        activity.titleView.setText(article.getTitle());
        activity.publishTimeView.setText(article.getPublishTime());
        activity.browseView.setText(activity.getString(R.string.article_views, article.getViews()));
        activity.authorView.setText(article.getAuthor());
        // With a null base URL, relative links in the article's HTML have no base to resolve
        // against.
        activity.webView.loadDataWithBaseURL(null, article.getContent(), "text/html", "UTF-8", null);
        // Without an app, appItem and the bottom panel are left untouched.
        if (article.getApp() != null) {
            activity.appItem = new AppItem(article.getApp());
            activity.bindAppInfo(activity.appItem);
            activity.bottomPanel.setVisibility(View.VISIBLE);
        }
        activity.relatedGrid.setAdapter(new RelatedAdapter(activity, article.getRelatedApps()));
        activity.relatedList.setAdapter(new RelatedAdapter(activity, article.getRelatedArticles()));
        // This object handles clicks on both views and tells apps from articles by the item's
        // type.
        activity.relatedGrid.setOnItemClickListener(this);
        activity.relatedList.setOnItemClickListener(this);
        activity.shareButton.setVisibility(View.VISIBLE);
        activity.progressPanel.setVisibility(View.GONE);
        activity.contentPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorNo, String errorMsg) {
        activity.progressPanel.setVisibility(View.GONE);
        activity.netStatusPanel.setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.tv_refresh_warn)).setText(errorMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        Utils.startInternalActivityByUri(activity, item instanceof AppInfo
                ? "valmevex://appstore/app?id=" + ((AppInfo) item).getAppId()
                : "valmevex://appstore/article?id=" + ((ArticleInfo) item).getId());
    }
}
