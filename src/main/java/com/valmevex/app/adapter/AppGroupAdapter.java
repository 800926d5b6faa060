/*
 * Base for the manage screens' expandable lists. It answers the counts and items from a List of
 * AppGroup, inflates and recycles the group title and row views, and leaves filling a row to
 * bindChild. setIcon and setText are helpers for subclasses.
 */
package com.valmevex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmevex.app.application.MosApplication;
import com.valmevex.app.model.AppGroup;
import com.valmevex.app.model.AppItem;
import com.valmevex.app.store.R;

import java.util.List;

/**
 * An expandable list of AppGroups for the manage screens: the group titles, and rows
 * (item_manage_app) that each subclass fills.
 */
public abstract class AppGroupAdapter extends BaseExpandableListAdapter {

    protected final Context context;
    /**
     * A raw List expected to hold AppGroup objects; every access casts, so any other element type
     * fails with a ClassCastException.
     */
    protected final List groups;

    protected AppGroupAdapter(Context context, List groups) {
        this.context = context;
        this.groups = groups;
    }

    /** Fills the row with the item, the position-th of its group. */
    protected abstract void bindChild(View row, AppItem item, int position);

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its item list, so that list must not be null.
        return ((AppGroup) groups.get(groupPosition)).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((AppGroup) groups.get(groupPosition)).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, and hasStableIds is false, so the list cannot track rows by id
        // across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, and only its text is reset; a new view is inflated
        // from item_group_title, whose root must be a TextView.
        TextView view = (TextView) (convertView != null ? convertView : View.inflate(context, R.layout.item_group_title, null));
        view.setText(((AppGroup) groups.get(groupPosition)).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(context, R.layout.item_manage_app, null);
        // bindChild runs on new and recycled rows alike, so it must set every view it touches, or
        // a recycled row keeps the old item's state.
        bindChild(row, (AppItem) getChild(groupPosition, childPosition), childPosition);
        return row;
    }

    /** Shows the item's own icon (an installed app's), else the picture of its icon url. */
    protected static void setIcon(View row, AppItem item) {
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        // A drawable on the item wins; otherwise the icon url is loaded, with ic_default as the
        // fallback picture.
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else {
            ImageLoader.getInstance().displayImage(item.getAppInfo().getIconUrl(), icon,
                    MosApplication.getInstance().getDisplayOptions(R.drawable.ic_default));
        }
    }

    /** Sets the text of the row's view. */
    protected static TextView setText(View row, int id, CharSequence text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        return view;
    }
}
