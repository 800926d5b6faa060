/*
 * Shared fields for the main screen's tabs: activity is filled by subclasses, as BaseListFragment
 * does in onCreateView, and the tab host, pager, buttons and adapter are left for tabbed pages to
 * build.
 */
package com.valmevex.app.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.valmevex.app.adapter.TabsAdapter;
import com.valmevex.app.store.R;

/**
 * A tab of the main screen: its activity, and the parts of a tab host that a tabbed page builds.
 */
public class BaseMainFragment extends Fragment {
    protected FragmentActivity activity;
    protected TabHost tabHost;
    protected ViewPager viewPager;
    protected RadioButton[] tabButtons;
    protected TabsAdapter tabsAdapter;

    /**
     * Each call inflates a new radio button from the header tab layout without a parent, so the
     * caller must add it to a group.
     */
    protected final RadioButton createTabButton(String title) {
        RadioButton rb = (RadioButton) View.inflate(getActivity(), R.layout.item_header_tab, null);
        rb.setText(title);
        return rb;
    }
}
