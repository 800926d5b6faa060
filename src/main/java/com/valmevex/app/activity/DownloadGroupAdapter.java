/*
 * Expandable-list adapter for the download screen, built on AppGroupAdapter. Each child row gets a
 * DownloadViewHolder that remembers the md5 of the task it shows. The row is drawn from
 * DownloadManager's task status and the application's progress map. For an unfinished task, a
 * DownloadStateListener is registered under its md5 to update the row. Rows are recycled, so each
 * listener checks that the holder still shows its md5 before writing. The status button hands
 * unfinished tasks to the activity and installs or opens finished ones.
 */
package com.valmevex.app.activity;

import android.os.Message;
import android.view.View;

import com.valmevex.app.adapter.AppGroupAdapter;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.listener.DownloadStateListener;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.util.Utils;

import java.util.List;

/**
 * The download screen's groups: a downloading row shows its progress and a button for its status
 * (wait, pause, continue, retry), a downloaded row one to install or open the game.
 */
public class DownloadGroupAdapter extends AppGroupAdapter {

    private final DownLoadManageActivity activity;

    public DownloadGroupAdapter(DownLoadManageActivity activity, List groups) {
        super(activity, groups);
        this.activity = activity;
    }

    /** Shows these groups. */
    void show(List groups) {
        // The adapter's own list is cleared and refilled, so later changes to the passed list do
        // not reach the adapter until show is called again.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    protected void bindChild(View row, final AppItem item, final int position) {
        // A recycled row keeps its holder in the tag, so the views are looked up only the first
        // time a row is bound.
        DownloadViewHolder tag = (DownloadViewHolder) row.getTag();
        if (tag == null) {
            tag = new DownloadViewHolder(row);
            row.setTag(tag);
        }
        final DownloadViewHolder holder = tag;
        final AppInfo app = item.getAppInfo();
        // holder.md5 is set before a new listener is made. Any listener made for this row's
        // previous task then fails its md5 check and stops writing.
        holder.md5 = app.getMd5();
        setIcon(row, item);
        setText(row, R.id.tv_name, app.getName());
        final int status = DownloadManager.getTaskStatus(holder.md5);
        // done is read once at bind time and captured by the click listener. A task that finishes
        // later keeps the unfinished behaviour until the row is bound again.
        final boolean done = status == DownloadManager.STATUS_FINISHED;
        holder.progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
        // A task with no recorded progress shows 0.
        Integer progress = MosApplication.getInstance().progressMap.get(holder.md5);
        showProgress(holder, item, progress == null ? 0 : progress);
        holder.statusText.setText(statusLabel(status, app.getPackageName()));
        holder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a finished task, an installed package is opened and a missing one is
                // installed from the downloaded file.
                if (!done) {
                    activity.handleDownloadClick(holder, item, position);
                } else if (Utils.checkPackage(activity, app.getPackageName())) {
                    Utils.startApk(activity, app.getPackageName());
                } else {
                    DownloadManager.install(activity, item.getLocalPath());
                }
            }
        });
        // Finished tasks get no listener, because their row no longer changes.
        if (!done) {
            DownLoadManageActivity.downloadManager.setListener(holder.md5, createListener(activity, holder, item, position));
        }
    }

    private String statusLabel(int status, String packageName) {
        switch (status) {
            case DownloadManager.STATUS_WAITING:
                return activity.getString(R.string.wait);
            case DownloadManager.STATUS_CONNECTING:
            case DownloadManager.STATUS_DOWNLOADING:
                return activity.getString(R.string.pause);
            case DownloadManager.STATUS_FAILED:
                return activity.getString(R.string.retry);
            case DownloadManager.STATUS_FINISHED:
                // A finished task reads open when its package is installed and install otherwise.
                return activity.getString(Utils.checkPackage(activity, packageName) ? R.string.open : R.string.install);
            default:
                // Every status not listed above offers continue.
                return activity.getString(R.string.continue_text);
        }
    }

    private void showProgress(DownloadViewHolder holder, AppItem item, int progress) {
        String size = StringUtil.readableFileSize(String.valueOf(item.getAppInfo().getSize()));
        holder.progressBar.setProgress(progress);
        // The percentage shows only while the bar is visible. For example, a progress of 40 shows
        // "40%  " followed by the size, while a finished row shows the size alone.
        holder.infoText.setText(holder.progressBar.getVisibility() == View.VISIBLE ? progress + "%  " + size : size);
    }

    /** A listener that shows the task's status and progress on the row while the row shows the task. */
    public DownloadStateListener createListener(DownLoadManageActivity activity, final DownloadViewHolder holder,
            final AppItem item, int position) {
        // md5 is the task this listener was made for, while holder.md5 is whatever task the row
        // shows now.
        final String md5 = item.getAppInfo().getMd5();
        return new DownloadStateListener() {
            @Override
            public void handleMessage(Message msg) {
                if (md5.equals(holder.md5)) {
                    holder.statusText.setText(statusLabel(msg.what, item.getAppInfo().getPackageName()));
                }
            }

            @Override
            public void updateProgress(int progress) {
                if (md5.equals(holder.md5)) {
                    showProgress(holder, item, progress);
                }
            }
        };
    }
}
