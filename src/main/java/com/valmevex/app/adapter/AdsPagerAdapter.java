/*
 * Supplies one ImageView per page of a ViewPager from a list of BannerItems; each view is tagged
 * with its banner, so the shared click handler knows which link to open.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.model.BannerItem;
import com.valmevex.app.util.Utils;

import java.util.List;

/**
 * The pictures of a banner carousel, endless when there are several; a tap opens the banner's link.
 */
public class AdsPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private final Context context;
    private final List banners;
    private final DisplayImageOptions options;

    public AdsPagerAdapter(Context context, List banners, DisplayImageOptions options) {
        this.context = context;
        this.banners = banners;
        this.options = options;
    }

    @Override
    public int getCount() {
        // With two or more banners the count is Integer.MAX_VALUE, so the pager can keep swiping;
        // with one or none it is the real size, so an empty list shows no pages.
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be recreated on notifyDataSetChanged, so a changed banner
        // list is shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo maps the huge position back onto the list: with 3 banners, position 7 shows
        // the banner at index 1.
        BannerItem banner = (BannerItem) banners.get(position % banners.size());
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setTag(banner);
        view.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(banner.getImageUrl(), view, options);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        Utils.startInternalActivityByUri(context, ((BannerItem) v.getTag()).getUri());
    }
}
