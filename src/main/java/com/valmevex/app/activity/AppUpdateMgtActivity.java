/*
 * Lists the apps that have pending updates, taken from the shared Utils.tasksMap, as one
 * expandable group. The user can toggle each entry and run an update-all action behind a confirm
 * dialog that shows the summed size. refreshView rebuilds the list and the ignored-updates title
 * text. It runs once in onCreate and again on each onUpdateChanged call, because the activity
 * registers itself in UpdateReceiver.listeners and unregisters in onDestroy. Confirming the dialog
 * queues every listed app with DownloadManager, removes it from tasksMap and broadcasts an update
 * action.
 */
package com.valmevex.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmevex.app.model.AppGroup;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.adapter.AppUpdateAdapter;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.receiver.UpdateListener;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.Utils;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * App更新面板
 */
public class AppUpdateMgtActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, UpdateListener {

    protected static final String TAG = PackageMgtActivity.class.getSimpleName();

    private ExpandableListView listView;
    private TextView emptyView;
    private AppUpdateAdapter adapter;
    private TitleBar titleBar;
    private LinearLayout progressView;
    private RelativeLayout bottomLayout;
    private Button updateAllButton;

    /**
     * groups holds at most one AppGroup, and that group is built on updatableApps itself. Clearing
     * and refilling updatableApps therefore changes what the adapter shows without building a new
     * adapter.
     */
    private List groups = new ArrayList();
    ArrayList updatableApps = new ArrayList();
    /**
     * Sum of getSize over updatableApps, passed to Formatter.formatFileSize, which reads it as
     * bytes.
     */
    long totalSize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app_update);
        emptyView = (TextView) findViewById(R.id.tv_no_app);
        progressView = (LinearLayout) findViewById(R.id.ll_progress_image);
        listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        updateAllButton = (Button) findViewById(R.id.bt_update_all);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        // The bottom bar holding the update-all button stays hidden until refreshView finds at
        // least one entry in tasksMap.
        bottomLayout.setVisibility(View.GONE);
        updateAllButton.setOnClickListener(this);
        listView.setOnGroupClickListener(new GroupClickListener(this));
        listView.setOnChildClickListener(this);
        titleBar.setCenterTitle(getString(R.string.app_update));
        // The progress view is shown here and hidden again at the end of refreshView.
        progressView.setVisibility(View.VISIBLE);
        refreshView();
        // Registered under the simple class name; onDestroy removes the same key so UpdateReceiver
        // stops calling back into a destroyed activity.
        UpdateReceiver.listeners.put(getClass().getSimpleName(), this);
    }

    /**
     * Does the same rebuild as refreshView but leaves the title bar text unchanged.
     */
    private void refreshList() {
        groups.clear();
        updatableApps.clear();
        if (Utils.tasksMap.size() > 0) {
            updatableApps.addAll(Utils.tasksMap.values());
            // Group title is the update label, the size and brackets; with 3 pending entries it
            // reads app_update + left bracket + "3" + right bracket.
            groups.add(new AppGroup(getString(R.string.app_update) + getString(R.string.bracket_left) + Utils.tasksMap.size() + getString(R.string.bracket_right),
                    updatableApps));
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // The adapter is created once; later refreshes only notify it, since it keeps reading the
        // same groups list.
        if (adapter == null) {
            adapter = new AppUpdateAdapter(this, groups);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The ListView shows emptyView whenever the adapter has no groups, which happens when
        // tasksMap is empty.
        listView.setEmptyView(emptyView);
        progressView.setVisibility(View.GONE);
        // Every group is expanded so the app rows show without a tap on the header.
        if (adapter.getGroupCount() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                listView.expandGroup(i);
            }
        }
        // Recomputed after each rebuild so the update-all dialog always shows the size of the
        // current list.
        computeTotalSize();
    }

    /**
     * 计算可更新应用的总大小
     */
    private void computeTotalSize() {
        // Reset before summing; without it repeated refreshes would keep adding. Example: items of
        // 1,000,000 and 2,500,000 give 3,500,000.
        totalSize = 0;
        for (Object item : updatableApps) {
            // The cast requires every tasksMap value to be an AppItem.
            AppItem appItem = (AppItem) item;
            totalSize += appItem.getAppInfo().getSize();
        }
    }

    private void bindViews() {
        emptyView = (TextView) findViewById(R.id.tv_no_app);
        progressView = (LinearLayout) findViewById(R.id.ll_progress_image);
        listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        updateAllButton = (Button) findViewById(R.id.bt_update_all);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomLayout.setVisibility(View.GONE);
        updateAllButton.setOnClickListener(this);
        listView.setOnGroupClickListener(new GroupClickListener(this));
        listView.setOnChildClickListener(this);
        titleBar.setCenterTitle(getString(R.string.app_update));
        progressView.setVisibility(View.VISIBLE);
        refreshView();
    }

    private void refreshView() {
        groups.clear();
        updatableApps.clear();
        if (Utils.tasksMap.size() > 0) {
            updatableApps.addAll(Utils.tasksMap.values());
            groups.add(new AppGroup(getString(R.string.app_update) + getString(R.string.bracket_left) + Utils.tasksMap.size() + getString(R.string.bracket_right),
                    updatableApps));
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new AppUpdateAdapter(this, groups);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setEmptyView(emptyView);
        progressView.setVisibility(View.GONE);
        if (adapter.getGroupCount() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                listView.expandGroup(i);
            }
        }
        computeTotalSize();
        // With ignored updates, the title bar gets a count such as ignored_update + "(2)" and this
        // activity as listener; onClick's tv_title_mgr case opens IgnoreAppUpdateActivity.
        if (Utils.ignoredUpdates.size() > 0) {
            titleBar.setTextView(getString(R.string.ignored_update) + getString(R.string.bracket_left) + Utils.ignoredUpdates
                    .size() + getString(R.string.bracket_right), this);
        } else {
            titleBar.setVisibilityTv(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateReceiver.listeners.remove(getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_update_all:
            // The dialog title carries the formatted totalSize; only the listener given here leads
            // to updateAllApps.
            DialogUtils.show(this, getString(R.string.warm_prompt) + getString(R.string.bracket_left)
                    + Formatter.formatFileSize(this, totalSize) + getString(R.string.bracket_right),
                    getString(R.string.are_you_sure_update_all), getString(R.string.ok), getString(R.string.cancel),
                    new UpdateAllConfirmListener(this));
            break;
        case R.id.tv_title_mgr:
            Intent intent = new Intent(this, IgnoreAppUpdateActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * 更新所有应用
     */
    private void updateAllApps(Context context) {
        // Walks updatableApps rather than tasksMap, so removing from tasksMap inside the loop does
        // not disturb the iteration; every listed app is queued whatever its isSelected flag.
        for (int i = 0; i < updatableApps.size(); i++) {
            AppItem item = (AppItem) updatableApps.get(i);
            DownloadManager.getInstance(context).addTask(item, null, null);
            Utils.tasksMap.remove(item.getAppInfo().getPackageName());
        }
        // Components listening for action.update.app receive update_level 1; this list itself is
        // rebuilt only when onUpdateChanged is called.
        Intent intent = new Intent();
        intent.setAction("action.update.app");
        intent.putExtra("update_level", 1);
        sendBroadcast(intent);
    }

    @Override
    public final void onUpdateChanged(int level) {
        // The level argument is ignored; every change triggers a full rebuild from tasksMap.
        refreshView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Tapping a row flips its selected flag and redraws; returning true marks the click as
        // handled.
        AppItem item = (AppItem) ((AppGroup) groups.get(groupPosition)).getItems().get(childPosition);
        item.setSelected(!item.isSelected());
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * 程序更新点击确定执行的监听器
     */
    class UpdateAllConfirmListener implements DialogInterface.OnClickListener{

        private Context context;

        public UpdateAllConfirmListener(Context context){
            this.context=context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which){
            updateAllApps(context);
        }
    }
}
