/*
 * The base for adapters whose rows share the item_row layout. getView inflates or reuses a row,
 * hides its button, and hands the item and the row's views to the subclass's bind. Subclasses
 * share showImage, which loads a url with the small thumbnail as placeholder.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * Rows of a picture, a name, a line of text and a button that stays hidden unless a row shows it.
 */
abstract class RowAdapter extends BaseAdapter {

    final Context context;
    /**
     * Not final, so a subclass can swap the list later; getCount treats null as empty.
     */
    List items;

    RowAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_row, parent, false);
        }
        Button button = (Button) view.findViewById(R.id.bt_get);
        // Reset on every bind because rows are recycled; otherwise a row that showed the button
        // would leave it visible for an item that has none.
        button.setVisibility(View.GONE);
        bind(items.get(position), (ImageView) view.findViewById(R.id.iv_logo),
                (TextView) view.findViewById(R.id.tv_name),
                (TextView) view.findViewById(R.id.tv_info), button);
        return view;
    }

    void showImage(String url, ImageView image) {
        ImageLoader.getInstance().displayImage(url, image,
                MosApplication.getInstance().getDisplayOptions(R.drawable.ic_thumb_default_small));
    }

    abstract void bind(Object item, ImageView image, TextView name, TextView info, Button button);
}
