/*
 * Ties a TabHost, a ViewPager and an array of radio buttons together so that all three show the
 * same position. The constructor makes itself the pager's adapter. addTab registers a tab with an
 * empty content view and records the page's class and arguments at the same index. bindTabHost
 * then starts the listening and syncs the current tab: a tab change moves the pager, and a page
 * change selects the tab and checks the matching button.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a TabHost's tabs in a ViewPager: choosing a tab shows its page, a swipe chooses
 * its tab, and the tab's radio button is checked.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener, TabHost.TabContentFactory {

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final RadioButton[] tabButtons;
    /**
     * Parallel lists: index i holds the class name and the arguments of tab i's page, added in the
     * same order as the tabs.
     */
    private final List<String> classes = new ArrayList<String>();
    private final List<Bundle> args = new ArrayList<Bundle>();

    /** Tabs of an activity. */
    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager, RadioButton[] tabButtons) {
        this(activity, activity.getSupportFragmentManager(), tabHost, viewPager, tabButtons);
    }

    /** Tabs inside a fragment: their pages are its child fragments. */
    public TabsAdapter(Context context, Fragment fragment, TabHost tabHost, ViewPager viewPager, RadioButton[] tabButtons) {
        this(context, fragment.getChildFragmentManager(), tabHost, viewPager, tabButtons);
    }

    private TabsAdapter(Context context, FragmentManager fm, TabHost tabHost, ViewPager viewPager, RadioButton[] tabButtons) {
        super(fm);
        this.context = context;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        this.tabButtons = tabButtons;
        viewPager.setAdapter(this);
    }

    public void addTab(TabHost.TabSpec spec, Class<?> page, Bundle pageArgs) {
        // The tab gets an empty view from createTabContent, because the page content lives in the
        // pager.
        spec.setContent(this);
        tabHost.addTab(spec);
        classes.add(page.getName());
        args.add(pageArgs);
        notifyDataSetChanged();
    }

    /** Starts hearing the tabs and the swipes; checks the current tab's button. */
    public void bindTabHost(TabHost host) {
        host.setOnTabChangedListener(this);
        viewPager.setOnPageChangeListener(this);
        onPageSelected(host.getCurrentTab());
    }

    @Override
    public View createTabContent(String tag) {
        return new View(context);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position; the
        // fragment is made from the class name with that tab's arguments.
        return Fragment.instantiate(context, classes.get(position), args.get(position));
    }

    @Override
    public void onTabChanged(String tabId) {
        // The pager's page callback then comes back to onPageSelected. There TabHost ignores a tab
        // that is already current, which ends the round trip.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
        // The loop runs over the buttons, not the tabs, so the array need not match the tab count.
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setChecked(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
