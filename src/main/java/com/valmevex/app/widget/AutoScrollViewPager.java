/*
 * startAutoScroll posts the view itself as a Runnable that advances one page and reposts every
 * INTERVAL ms. With stopScrollWhenTouch set, a finger down removes the pending post, and lifting
 * or cancelling restarts the full interval.
 */
package com.valmevex.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves on to the next page every few seconds; a touch can hold it.
 */
public class AutoScrollViewPager extends ViewPager implements Runnable {
    private static final int INTERVAL = 4000;
    private boolean stopScrollWhenTouch;
    /**
     * Set only by startAutoScroll and never cleared, so touch handling stays active after the
     * first start.
     */
    private boolean scrolling;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopScrollWhenTouch(boolean stop) {
        stopScrollWhenTouch = stop;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // setOnPageChangeListener keeps a single listener, so each call replaces the previous one.
        setOnPageChangeListener(listener);
    }

    public void startAutoScroll() {
        scrolling = true;
        // Removing first means repeated calls leave one pending post, not several.
        removeCallbacks(this);
        postDelayed(this, INTERVAL);
    }

    @Override
    public void run() {
        // ViewPager clamps an index past the last page, so on the last page this call leaves the
        // pager where it is.
        setCurrentItem(getCurrentItem() + 1);
        postDelayed(this, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && scrolling) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                removeCallbacks(this);
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
