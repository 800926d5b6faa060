/*
 * Serves two modes from one class, chosen by the constructor. Grouped mode uses the inherited
 * expandable list methods, flat mode uses the ListAdapter methods over items, and bindChild fills
 * the same row layout for both.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.valmevex.app.model.AppInfo;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;
import com.valmevex.app.util.StringUtil;
import com.valmevex.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps as rows: in groups with check boxes (the APK packages of PackageMgtActivity), or as a
 * plain list that says which are installed (a collection's games).
 */
public class AppListAdapter extends AppGroupAdapter implements ListAdapter {

    /**
     * Null in grouped mode; every mode check in bindChild and isEmpty tests whether it is null.
     */
    private final List items;

    /** The groups (AppGroup of AppItem) of an ExpandableListView. */
    public AppListAdapter(Context context, List groups) {
        super(context, groups);
        items = null;
    }

    /** A plain list of AppItems; type names the list (e.g. GameCollectionActivity.COLLECTION_TYPE). */
    public AppListAdapter(Context context, List items, String type) {
        // Flat mode passes an empty group list, so the expandable methods report no groups.
        super(context, new ArrayList());
        this.items = items;
    }

    @Override
    protected void bindChild(View row, AppItem item, int position) {
        AppInfo app = item.getAppInfo();
        setIcon(row, item);
        setText(row, R.id.tv_name, app.getName());
        String size = StringUtil.readableFileSize(String.valueOf(app.getSize()));
        CheckBox check = (CheckBox) row.findViewById(R.id.cb_check);
        // Check boxes show only in grouped mode, with the item's checked state; the action button
        // is always hidden.
        check.setVisibility(items == null ? View.VISIBLE : View.GONE);
        check.setChecked(item.isChecked());
        row.findViewById(R.id.bt_action).setVisibility(View.GONE);
        // Grouped rows show the version name, two spaces, then the readable size. Flat rows show
        // the installed text in place of the size when Utils.checkPackage reports the package on
        // the device.
        if (items == null) {
            setText(row, R.id.tv_info, app.getVersionName() + "  " + size);
        } else {
            setText(row, R.id.tv_info, Utils.checkPackage(context, app.getPackageName())
                    ? context.getString(R.string.installed) : size);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(context, R.layout.item_manage_app, null);
        bindChild(row, (AppItem) items.get(position), position);
        return row;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Flat mode answers from items; grouped mode falls back to the expandable adapter's own
        // emptiness check.
        return items != null ? items.isEmpty() : super.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
