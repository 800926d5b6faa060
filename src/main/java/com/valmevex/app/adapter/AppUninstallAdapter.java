/*
 * Shows the installed games under a single group header, and each row's button opens the system
 * uninstall screen for that game. The constructor wraps the given list in one AppGroup. bindChild
 * fills each row from its AppItem with the icon, the name, the version and size, and the uninstall
 * button.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valmevex.app.model.AppGroup;
import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;
import com.valmevex.app.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * The installed games as one group; each row's button asks the system to uninstall the game.
 */
public class AppUninstallAdapter extends AppGroupAdapter {

    /**
     * This is the same list object the group was built on, kept so that the group count follows it
     * as it changes.
     */
    private final List apps;

    public AppUninstallAdapter(Context context, List apps) {
        super(context, Collections.singletonList(new AppGroup(context.getString(R.string.installed_games), apps)));
        this.apps = apps;
    }

    @Override
    public int getGroupCount() {
        // When there are no installed games, no group is reported, so not even the header is
        // drawn.
        return apps.isEmpty() ? 0 : 1;
    }

    @Override
    protected void bindChild(View row, final AppItem item, int position) {
        AppInfo app = item.getAppInfo();
        setIcon(row, item);
        setText(row, R.id.tv_name, app.getName());
        setText(row, R.id.tv_info, app.getVersionName() + "  " + StringUtil.readableFileSize(String.valueOf(app.getSize())));
        setText(row, R.id.bt_action, context.getString(R.string.uninstall)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: uri names the game to remove; ACTION_DELETE hands the removal to
                // the system's own confirmation screen.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.getAppInfo().getPackageName()));
                // The context is not known to be an activity, and starting an activity from any
                // other context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
