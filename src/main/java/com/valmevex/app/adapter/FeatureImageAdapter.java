/*
 * Feeds a fixed array of drawable ids to a paging view, with one stretched picture for each
 * position.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The guide's pages: one full-screen picture each (0 gives an empty page).
 */
public class FeatureImageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Drawable resource ids, one per page; getItem returns them boxed as Integer.
     */
    private final int[] images;

    public FeatureImageAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is made on every call and convertView is never reused, so nothing from
        // another page carries over; FIT_XY stretches the picture to fill the page whatever its
        // ratio.
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(images[position]);
        return view;
    }
}
