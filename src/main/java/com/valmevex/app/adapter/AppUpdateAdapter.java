/*
 * Lists update items in groups; each row shows the old and new version with the size, and a
 * selected row also shows its update notes. One adapter serves both the pending updates and the
 * ignored ones, chosen by the ignored flag. Every button keeps three things in step: the stored
 * ignore list through the DAO, Utils.tasksMap and Utils.ignoredUpdates. It then sends the
 * broadcast so that listeners can rebuild their lists.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valmevex.app.db.DaoFactory;
import com.valmevex.app.download.DownloadManager;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.receiver.UpdateReceiver;
import com.valmevex.app.store.R;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.util.Utils;

import java.util.List;

/**
 * The updates: each row's button downloads the update (or, in the ignored list, takes it back);
 * a selected row shows the update notes and a button to ignore the update. Every change is
 * broadcast as UpdateReceiver.ACTION.
 */
public class AppUpdateAdapter extends AppGroupAdapter {

    /**
     * Fixed at construction; it turns the action button into unignore and keeps the ignore button
     * hidden.
     */
    private final boolean ignored;

    public AppUpdateAdapter(Context context, List groups) {
        this(context, groups, false);
    }

    /** ignored: the groups hold the ignored updates. */
    public AppUpdateAdapter(Context context, List groups, boolean ignored) {
        super(context, groups);
        this.ignored = ignored;
    }

    @Override
    protected void bindChild(View row, final AppItem item, int position) {
        final AppInfo app = item.getAppInfo();
        setIcon(row, item);
        setText(row, R.id.tv_name, app.getName());
        setText(row, R.id.tv_info, app.getVersionName() + " → " + item.getNewVersionName() + "  "
                + StringUtil.readableFileSize(String.valueOf(app.getSize())));
        // The notes show only on the selected row; on the others GONE makes them take no space.
        setText(row, R.id.tv_log, app.getUpdateLog()).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        View ignore = row.findViewById(R.id.bt_ignore);
        // The ignore button appears only on a selected row of pending updates and never in the
        // ignored list.
        ignore.setVisibility(item.isSelected() && !ignored ? View.VISIBLE : View.GONE);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring stores the package, drops it from the pending tasks map and adds the
                // item to the ignored list, the exact reverse of the unignore branch below.
                DaoFactory.createIgnoreUpdateDao().insert(app.getPackageName());
                Utils.tasksMap.remove(app.getPackageName());
                Utils.ignoredUpdates.add(item);
                changed();
            }
        });
        setText(row, R.id.bt_action, context.getString(ignored ? R.string.unignore : R.string.update))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ignored) {
                            DaoFactory.createIgnoreUpdateDao().delete(app.getPackageName());
                            Utils.ignoredUpdates.remove(item);
                            Utils.tasksMap.put(app.getPackageName(), item);
                        } else {
                            // Starting the download also takes the package out of tasksMap, just
                            // as ignoring it does.
                            DownloadManager.getInstance(context).addTask(item, null, "UPDATE");
                            Utils.tasksMap.remove(app.getPackageName());
                        }
                        changed();
                    }
                });
    }

    private void changed() {
        context.sendBroadcast(new Intent(UpdateReceiver.ACTION));
    }
}
