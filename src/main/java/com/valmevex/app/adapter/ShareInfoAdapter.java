/*
 * Lists the ShareInfo targets as TextViews, each with the target's icon to the left of its name.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmevex.app.entity.ShareInfo;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * The rows of the share menu: each target's icon and name.
 */
public class ShareInfoAdapter extends BaseAdapter {

    private final Context context;
    private final List shareInfos;

    public ShareInfoAdapter(Context context, List shareInfos) {
        this.context = context;
        this.shareInfos = shareInfos;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return shareInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return shareInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        // Items must be ShareInfo objects; getIcon is used as a drawable resource id.
        ShareInfo info = (ShareInfo) shareInfos.get(position);
        // Padding, icon and color are set on every call, reused views included, so a recycled view
        // always matches its row; the page padding also separates the icon from the text.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.page_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setCompoundDrawablesWithIntrinsicBounds(info.getIcon(), 0, 0, 0);
        view.setTextColor(context.getResources().getColor(R.color.text_dark));
        view.setText(info.getName());
        return view;
    }
}
