/*
 * Backs the search result list and maps each ListItem's type to one of three view kinds. App rows
 * reuse RecommendAdapter.bindApp, and their clicks go through this adapter to
 * RecommendAdapter.clickApp. Article rows reuse StrategyAdapter.bindArticle, and all other types
 * share one plain TextView.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmevex.app.model.AppItem;
import com.valmevex.app.model.ListItem;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * The search results: section headers, app rows, article rows and "more" rows.
 */
public class ResultAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final List items;

    public ResultAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = ((ListItem) items.get(position)).getType();
        // Type 1 is an app, types 2 and 5 are articles, and every other type, 4 included, falls to
        // the text view; type 3, for example, gives view type 2.
        return type == 1 ? 0 : type == 2 || type == 5 ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = (ListItem) items.get(position);
        switch (getItemViewType(position)) {
        case 0:
            return RecommendAdapter.bindApp(context, convertView, item.getApp(), this);
        case 1:
            return StrategyAdapter.bindArticle(context, convertView, item.getArticle());
        default:
            TextView text = (TextView) convertView;
            if (text == null) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.page_padding);
                text = new TextView(context);
                // Padding is set only when the view is created; a recycled text view keeps it.
                text.setPadding(padding, padding, padding, padding);
            }
            // Type 4 is a header, shown as its HTML title left-aligned in the dark color; the
            // other text rows show their button text centered in the title color.
            boolean header = item.getType() == 4;
            text.setText(header ? Html.fromHtml(item.getTitle()) : item.getButtonText());
            text.setGravity(header ? Gravity.LEFT : Gravity.CENTER);
            text.setTextColor(context.getResources()
                    .getColor(header ? R.color.text_dark : R.color.title_bg));
            return text;
        }
    }

    @Override
    public void onClick(View v) {
        RecommendAdapter.clickApp(context, (AppItem) v.getTag());
        notifyDataSetChanged();
    }
}
