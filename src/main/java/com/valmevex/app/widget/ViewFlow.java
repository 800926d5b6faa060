/*
 * Wraps a plain list Adapter in a PagerAdapter whose pages are the adapter's views, each tagged
 * with its position, and keeps a CircleFlowIndicator and a ViewSwitchListener told which page
 * shows. The page listener set in the constructor does the telling on every selection. setAdapter
 * and setFlowIndicator push the count and current page themselves, so the indicator and the
 * adapter may be set in either order.
 */
package com.valmevex.app.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Pages through the views of a list Adapter, one screen each, and tells its indicator and its
 * switch listener which page shows.
 */
public class ViewFlow extends ViewPager {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private CircleFlowIndicator indicator;
    private ViewSwitchListener switchListener;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrent(position);
                }
                if (switchListener != null) {
                    // The view is looked up by the Integer position tag that instantiateItem put
                    // on it.
                    switchListener.onSwitched(findViewWithTag(position), position);
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(final Adapter adapter, int position) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new view, since convertView is always null; the tag lets
                // onPageSelected find it again by position.
                View view = adapter.getView(position, null, container);
                view.setTag(position);
                // The view is added here and removed in destroyItem because isViewFromObject
                // matches the returned object to its page by identity.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps to the start page with no scroll animation.
        setCurrentItem(position, false);
        if (indicator != null) {
            // The indicator learns the page count only from this method and setFlowIndicator, not
            // from the page listener.
            indicator.setCount(adapter.getCount());
            indicator.setCurrent(position);
        }
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        // With no adapter yet, the count waits until setAdapter gives it.
        if (getAdapter() != null) {
            indicator.setCount(getAdapter().getCount());
            indicator.setCurrent(getCurrentItem());
        }
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        this.switchListener = listener;
    }
}
