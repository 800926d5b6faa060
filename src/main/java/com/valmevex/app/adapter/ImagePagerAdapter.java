/*
 * Pages through screenshot urls, one image per page, loaded through the shared ImageLoader with
 * the game-info placeholder. The large array sets the page count; the medium array only fills in
 * where a large url is empty. Both arrays start empty, so there are no pages until setLargeImages
 * is called.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;

/**
 * The screenshots full screen, one a page: the large picture (the medium one where there is no
 * large); a tap goes to the context when it hears clicks.
 */
public class ImagePagerAdapter extends BaseAdapter {

    private final Context context;
    private String[] mediumImages = new String[0];
    private String[] largeImages = new String[0];

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    public void setMediumImages(String[] mediumImages) {
        // A null array is ignored, so the empty default stays and the length check in getView
        // keeps working.
        if (mediumImages != null) {
            this.mediumImages = mediumImages;
        }
    }

    public void setLargeImages(String[] largeImages) {
        this.largeImages = largeImages;
    }

    @Override
    public int getCount() {
        return largeImages.length;
    }

    @Override
    public Object getItem(int position) {
        return largeImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (context instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) context);
        }
        String url = largeImages[position];
        // For example, large {"", "b"} with medium {"a"} gives "a" on page 0 and "b" on page 1;
        // with no medium entry at that index, the empty url shows the placeholder.
        if (TextUtils.isEmpty(url) && position < mediumImages.length) {
            url = mediumImages[position];
        }
        ImageLoader.getInstance().displayImage(url, view, MosApplication.getInstance().getDisplayOptions(R.drawable.ic_gameinfo_default));
        return view;
    }
}
