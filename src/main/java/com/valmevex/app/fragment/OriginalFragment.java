/*
 * Hosts a two-tab pager, strategy articles and news, behind a tab host. The tabs are built only
 * when a network is present. Without one, a network panel replaces the tabs. The refresh button
 * and reloadIfOffline build the tabs once a network appears. getInstance hands out one shared
 * instance, made on the first call.
 */
package com.valmevex.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.valmevex.app.adapter.TabsAdapter;
import com.valmevex.app.store.R;
import com.valmevex.common.http.NetUtils;

public class OriginalFragment extends BaseMainFragment implements
        View.OnClickListener, View.OnTouchListener {
    private static OriginalFragment instance = null;
    private Button refreshButton;
    private LinearLayout networkStatusPanel;

    public static OriginalFragment getInstance() {
        if (instance == null) {
            instance = new OriginalFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_original_tabhost, null,
                false);

        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        viewPager = (ViewPager) view.findViewById(R.id.vp_main);
        networkStatusPanel = (LinearLayout) view
                .findViewById(R.id.ll_net_status_panel);
        refreshButton = (Button) view.findViewById(R.id.bt_refresh);

        tabHost.setOnTouchListener(this);
        viewPager.setOnTouchListener(this);
        refreshButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // The panel starts hidden. It is shown, and the tab host hidden, only when there is no
        // network.
        networkStatusPanel.setVisibility(View.GONE);
        if (NetUtils.hasNetwork(activity)) {
            setupTabs();
        } else {
            networkStatusPanel.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        try {

            // setup must run before any tab spec is added to the tab host.
            tabHost.setup();
            tabButtons = new RadioButton[2];
            // A limit of 2 keeps both tab pages alive when the other one is shown.
            viewPager.setOffscreenPageLimit(2);
            tabsAdapter = new TabsAdapter(activity, this, tabHost, viewPager, tabButtons);

            tabButtons[0] = createTabButton(getString(R.string.strategy));
            tabButtons[0].setTextSize(16);
            // Each tab uses its own radio button as the indicator, and the adapter maps the tab to
            // its fragment class.
            tabsAdapter.addTab(tabHost.newTabSpec("tab1").setIndicator(tabButtons[0]),
                    GameStrategyFragment.class, null);

            tabButtons[1] = createTabButton(getString(R.string.information));
            tabButtons[1].setTextSize(16);
            tabsAdapter.addTab(tabHost.newTabSpec("tab2").setIndicator(tabButtons[1]),
                    GameInfoFragment.class, null);

            if (tabButtons.length == 1) {
                tabHost.getTabWidget().setVisibility(View.GONE);
            }

            // tab1, the strategy tab, is selected first.
            tabHost.setCurrentTabByTag("tab1");
            tabsAdapter.bindTabHost(tabHost);
        } catch (Exception e) {
            // Any failure is printed and stops the setup at that step, so the tabs may be partly
            // built.
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current tab tag is saved under "tab" only when the tab host exists and has a
        // non-empty tag.
        if (tabHost != null
                && !TextUtils.isEmpty(tabHost.getCurrentTabTag())) {
            outState.putString("tab", tabHost.getCurrentTabTag());
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the view's normal handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_refresh:
            // Offline, the tap does nothing and the panel stays up.
            if (NetUtils.hasNetwork(activity)) {
                networkStatusPanel.setVisibility(View.GONE);
                tabHost.setVisibility(View.VISIBLE);
                setupTabs();
            }
            break;

        default:
            break;
        }
    }

    public final void reloadIfOffline() {
        // Nothing is reloaded unless the network panel is showing and a network is now available.
        if (networkStatusPanel.getVisibility() == View.VISIBLE) {
            if (NetUtils.hasNetwork(activity)) {
                networkStatusPanel.setVisibility(View.GONE);
                tabHost.setVisibility(View.VISIBLE);
                setupTabs();
            }
        }
    }

}
