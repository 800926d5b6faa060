/*
 * Lists the installed apps held in Utils.installedApps in an expandable list, and rebuilds that
 * list whenever the app-change receiver reports a change. The activity registers itself in
 * ACNReceiver.listeners under its simple class name in onCreate and removes that entry in
 * onDestroy, so callbacks stop once it is destroyed.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmevex.app.adapter.AppUninstallAdapter;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppUninstallMgtActivity extends BaseActivity implements AppChangeListener{

	protected static final String TAG = AppUninstallMgtActivity.class.getSimpleName();
	private ExpandableListView listView;
	private AppUninstallAdapter appAdapter;
	/**
	 * The adapter keeps this same list instance, so refreshList refills it in place rather than
	 * replacing it.
	 */
	private List uninstallApps = new ArrayList<>();
	private TextView emptyView;
	private LinearLayout progressPanel;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_uninstall);
		ACNReceiver.listeners.put(AppUninstallMgtActivity.class.getSimpleName(), this);
		initViews();
		progressPanel.setVisibility(View.VISIBLE);
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so taps never collapse or expand a group.
				// Only refreshList expands one.
				return true;
			}
		});
		refreshList();
	}

	private void initViews() {
		emptyView = (TextView) findViewById(R.id.tv_no_app);
		progressPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
		listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		titleBar.setCenterTitle(getString(R.string.app_uninstall));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ACNReceiver.listeners.remove(AppUninstallMgtActivity.class.getSimpleName());
	}

	private void refreshList() {
		uninstallApps.clear();
		// Copies the current values of the shared installed-app map, in the order that map's
		// values() returns them.
		uninstallApps.addAll(Utils.installedApps.values());
		if(appAdapter == null) {
			appAdapter = new AppUninstallAdapter(getApplicationContext(), uninstallApps);
			listView.setAdapter(appAdapter);
		}
		else {
			appAdapter.notifyDataSetChanged();
		}
		listView.setEmptyView(emptyView);
 		progressPanel.setVisibility(View.GONE);
 		// Expands the first group when any exists. An empty adapter shows emptyView instead.
 		if(appAdapter.getGroupCount() > 0) {
 			listView.expandGroup(0);
 		}
	}

	@Override
	public final void onAppChanged(final String packageName) {
		// packageName is ignored, and every change rebuilds the whole list.
		refreshList();

	}
}
