/*
 * Shows a mission list in an expandable list: onCreate binds the views and calls loadList, which
 * shows the progress view and runs LoadMissionListTask with a LoadCallback. showWarning swaps the
 * progress view for the status panel with a message, and the refresh button reloads the list
 * through RefreshClickListener.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmevex.app.store.R;
import com.valmevex.app.tasks.LoadMissionListTask;
import com.valmevex.app.widget.TitleBar;

import java.util.LinkedHashMap;
import java.util.Map;

public class MissionListActivity extends BaseActivity {
	ExpandableListView listView;
	TextView noAppText;
	LinearLayout progressLayout;
	LinearLayout netStatusPanel;
	TextView refreshWarnText;
	private Button refreshButton;
	private TitleBar titleBar;
	MissionAdapter adapter;
	/**
	 * A LinkedHashMap, so entries keep the order in which they are added.
	 */
	Map taskMap = new LinkedHashMap<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_uninstall);
		initViews();
		loadList();
	}

	Handler handler = new MissionHandler(this);

	private void initViews() {
		noAppText = (TextView) findViewById(R.id.tv_no_app);
		listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
		netStatusPanel = (LinearLayout) findViewById(R.id.ll_net_status_panel);
		titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress_image);
		refreshWarnText = (TextView) findViewById(R.id.tv_refresh_warn);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		titleBar.setCenterTitle(getString(R.string.task_list));
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets visibility before every run, so a refresh starts again from the progress state.
	 */
	final void loadList() {
		listView.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		LoadMissionListTask task = new LoadMissionListTask(this);
		task.setCallback(new LoadCallback(this));
		task.execute();
	}

	/**
	 * The list stays hidden as loadList left it; only the progress view and the warning panel
	 * change.
	 */
	void showWarning(String message) {
		progressLayout.setVisibility(View.GONE);
		netStatusPanel.setVisibility(View.VISIBLE);
		refreshWarnText.setText(message);
	}

}
