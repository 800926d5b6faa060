/*
 * Shows ArticleInfo rows; the static bindArticle does the binding and is shared with ResultAdapter
 * for its article rows.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmevex.app.model.ArticleInfo;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * Article rows: the title, the author and the publishing time.
 */
public class StrategyAdapter extends BaseAdapter {
    private final Context context;
    private final List articles;

    public StrategyAdapter(Context context, List articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        // The list must not be null, and its items must be ArticleInfo, as getView casts them.
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindArticle(context, convertView, (ArticleInfo) articles.get(position));
    }

    /**
     * Inflates item_article only when no view is given, so a passed view must come from that
     * layout; the view types in ResultAdapter keep that true.
     */
    static View bindArticle(Context context, View view, ArticleInfo article) {
        if (view == null) {
            view = View.inflate(context, R.layout.item_article, null);
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(article.getTitle());
        ((TextView) view.findViewById(R.id.tv_info))
                .setText(article.getAuthor() + "  " + article.getPublishTime());
        return view;
    }
}
