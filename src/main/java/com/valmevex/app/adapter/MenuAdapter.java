/*
 * Fills a grid from parallel arrays of icon and title resource ids; each cell is a centered
 * TextView with the icon drawn above its text. The cell at position 0 also shows how many download
 * tasks in MosApplication.statusMap are not finished.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.store.R;

/**
 * The manage tab's grid: an icon over a title for each entry, the download entry with its count.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must be at least as long as titles, which sets the count; index i in each array describes
     * the same cell.
     */
    private final int[] icons;
    private final int[] titles;

    public MenuAdapter(Context context, int[] icons, int[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.text_dark));
        view.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
        String title = context.getString(titles[position]);
        int tasks = 0;
        // Counted from the shared concurrent map on every getView call. For example, three tasks
        // with one finished give the title followed by "(2)", and no unfinished tasks leave the
        // bare title.
        for (int status : MosApplication.getInstance().statusMap.values()) {
            if (status != DownloadManager.STATUS_FINISHED) {
                tasks++;
            }
        }
        // the download entry tells how many tasks are not done yet
        view.setText(position == 0 && tasks > 0 ? title + "(" + tasks + ")" : title);
        return view;
    }
}
