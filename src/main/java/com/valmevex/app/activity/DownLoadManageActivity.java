/*
 * Lists download tasks in two expandable groups, unfinished and finished, and lets the user pause
 * or resume each one. onCreate registers the activity as an app-change listener under its simple
 * class name, registers a broadcast receiver for two actions, and runs LoadGroupsTask on the HTTP
 * pool. loadGroups rebuilds groups from the download DAO and signals the handler with message 1. A
 * click goes through handleDownloadClick, which looks up the task status by the app's MD5 and then
 * pauses or calls startDownload; startDownload checks Wi-Fi and may ask before using mobile data.
 * onDestroy undoes both registrations.
 */
package com.valmevex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppGroup;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.receiver.ACNReceiver;
import com.valmevex.app.receiver.AppChangeListener;
import com.valmevex.app.store.R;
import com.valmevex.app.widget.DialogUtils;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.NetUtils;
import com.valmevex.common.pool.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManageActivity extends BaseActivity implements AppChangeListener {

    LinearLayout loadingPanel;

    ExpandableListView listView;

    TextView emptyText;

    protected final static String logTag = AppUninstallMgtActivity.class
            .getSimpleName();

    private TitleBar titleBar;

    List groups = new ArrayList();

    DownloadGroupAdapter adapter;

    Handler handler = new DownloadListHandler(this);

    /**
     * Static, so all instances share it; each onCreate sets it again from the application context.
     */
    protected static DownloadManager downloadManager;

    /**
     * Tag passed with every addTask call made here.
     */
    public static final String downloadingTag = "DOWNLOADING";

    /**
     * Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private BroadcastReceiver receiver = new DownloadReceiver(this);

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.down.app.delete");
        filter.addAction("action.update.manage");
        registerReceiver(receiver, filter);
    }

    private void unregisterDownloadReceiver() {
        unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_uninstall);
        downloadManager = DownloadManager
                .getInstance(getApplicationContext());
        // The key is the simple class name, so a second instance replaces the first's entry, and
        // onDestroy of either one removes it.
        ACNReceiver.listeners.put(getClass().getSimpleName(), this);

        emptyText = (TextView) findViewById(R.id.tv_no_app);
        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(getString(R.string.download_management));
        loadingPanel.setVisibility(View.VISIBLE);

        registerDownloadReceiver();
        // Groups load off the UI thread; the loading panel stays visible until the handler reacts
        // to the message from loadGroups.
        ThreadManager.getInstance().getHttpPool().execute(new LoadGroupsTask(this));

    }

    private void initViews() {
        emptyText = (TextView) findViewById(R.id.tv_no_app);
        loadingPanel = (LinearLayout) findViewById(R.id.ll_progress_image);
        listView = (ExpandableListView) findViewById(R.id.lv_uninstall);
        titleBar = (TitleBar) findViewById(R.id.iw_title_panel);
        titleBar.setCenterTitle(getString(R.string.download_management));
        loadingPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
        ACNReceiver.listeners.remove(getClass().getSimpleName());
    }

    /**
     * Synchronized so a background load and onAppChanged cannot mix their clear and add steps.
     * Empty lists are left out, so with no tasks at all groups ends empty and the message is still
     * sent.
     */
    final synchronized void loadGroups() {
        groups.clear();
        List downloadingList = DaoFactory.createDownloadDao().listUnfinishedTasks(
                this);
        AppGroup downloadingGroup = new AppGroup(
                getString(R.string.downloading), downloadingList);
        List downloadedList = DaoFactory.createDownloadDao().listTasksByStatus(
                this, String.valueOf(DownloadManager.STATUS_FINISHED));
        AppGroup downloadedGroup = new AppGroup(
                getString(R.string.downloaded), downloadedList);
        if (downloadingList.size() != 0) {
            groups.add(downloadingGroup);
        }
        if (downloadedList.size() != 0) {
            groups.add(downloadedGroup);
        }
        handler.sendEmptyMessage(1);
    }

    void handleDownloadClick(DownloadViewHolder holder, AppItem item,
            int pos) {
        if (!NetUtils.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.net_connect_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // While the row's status text reads the wait string, clicks are ignored.
        if (holder.statusText.getText().equals(getString(R.string.wait))) {
            return;
        }
        // Only downloading, paused and failed tasks act. A downloading one posts a PauseDownloadTask
        // to the handler; a paused or failed one goes through startDownload without forcing mobile
        // data. Any other status does nothing.
        switch (DownloadManager.getTaskStatus(item.getAppInfo().getMd5())) {
            case DownloadManager.STATUS_DOWNLOADING:
                handler.post(new PauseDownloadTask(this, holder, item));
                break;
            case DownloadManager.STATUS_PAUSED:
                startDownload(holder, item, pos, false);
                break;
            case DownloadManager.STATUS_FAILED:
                startDownload(holder, item, pos, false);
                break;
            default:
                break;
        }
    }

    /**
     * On Wi-Fi, or when forced, it sets the status text and queues the task with a listener from
     * the adapter. Otherwise it either asks through a dialog whose WifiConfirmListener handles the
     * answer, or, with the prompt turned off, calls itself with force true, which takes the first
     * branch on that second pass.
     */
    public final void startDownload(DownloadViewHolder holder,
            AppItem item, int pos, boolean isForceUse3G) {
        if (NetUtils.isWifiEnable(this)
                || isForceUse3G) {
            // When no manager is set, nothing happens, not even the status text change.
            if (downloadManager != null) {
                holder.statusText.setText(R.string.continue_text);
                downloadManager.addTask(item, adapter
                        .createListener(this, holder, item, pos),
                        downloadingTag);
            }
        } else {
            if (MosApplication.getInstance().getSettings().isWifiPromptEnabled()){
                DialogUtils.show(this,
                        getString(R.string.warm_prompt),
                        getString(R.string.wifi_is_not_available_whether_continue),
                        getString(R.string.continue_download),
                        getString(R.string.cancel), new WifiConfirmListener(
                                this, holder, item, pos));
            } else {
                startDownload(holder, item, pos, true);
            }
        }
    }

    /**
     * Same as the first branch of startDownload, but with no network or null check.
     */
    private void resumeDownload(DownloadViewHolder holder,
            AppItem item, int pos) {
        holder.statusText.setText(R.string.continue_text);
        downloadManager.addTask(item, adapter
                .createListener(this, holder, item, pos),
                downloadingTag);

    }
    
    /**
     * Sends the action.down.app action, which is not one of the two actions this activity's
     * receiver listens for.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action.down.app");
        sendBroadcast(intent);
    }

    @Override
    public final void onAppChanged(String pkgName) {
        loadGroups();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
