/*
 * Lists the updates the user chose to ignore in a single expandable group. The group is rebuilt
 * from Utils.ignoredUpdates on creation and each time UpdateReceiver notifies its listeners. It
 * opens itself, and taps on its header are swallowed so it stays open.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.valmevex.app.adapter.AppUpdateAdapter;
import com.valmevex.app.model.AppGroup;
import com.valmevex.app.receiver.UpdateListener;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The ignored updates; each can be taken back into the update list.
 */
public class IgnoreAppUpdateActivity extends BaseActivity implements UpdateListener {

    private ExpandableListView listView;
    private AppUpdateAdapter adapter;
    /**
     * Holds zero or one AppGroup. The adapter reads this same list, so it must be changed in place
     * and followed by notifyDataSetChanged.
     */
    private final List groups = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_uninstall);
        ((TitleBar) findViewById(R.id.iw_title_panel)).setCenterTitle(getString(R.string.ignored_update));
        findViewById(R.id.ll_progress_image).setVisibility(View.GONE);
        listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
        listView.setEmptyView(findViewById(R.id.tv_no_app));
        listView.setOnGroupClickListener(new GroupClickListener(this));
        adapter = new AppUpdateAdapter(this, groups, true);
        listView.setAdapter(adapter);
        // Fills the list once before registering, so the screen is complete even if no update
        // broadcast arrives.
        onUpdateChanged(0);
        // Registered under the class's simple name, so a later instance replaces the entry;
        // onDestroy removes the same key.
        UpdateReceiver.listeners.put(getClass().getSimpleName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateReceiver.listeners.remove(getClass().getSimpleName());
    }

    @Override
    public void onUpdateChanged(int status) {
        groups.clear();
        if (!Utils.ignoredUpdates.isEmpty()) {
            // The title counts the ignored updates: three give the ignored_update text, the left
            // bracket, 3 and the right bracket. The list is a copy, so later changes to the set
            // show only on the next rebuild.
            groups.add(new AppGroup(getString(R.string.ignored_update) + getString(R.string.bracket_left)
                    + Utils.ignoredUpdates.size() + getString(R.string.bracket_right), new ArrayList(Utils.ignoredUpdates)));
        }
        adapter.notifyDataSetChanged();
        // No group is added when nothing is ignored, so there is nothing to expand and the empty
        // view shows.
        if (!groups.isEmpty()) {
            listView.expandGroup(0);
        }
    }
}
