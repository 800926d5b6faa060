/*
 * Adapts the activity's taskMap to an ExpandableListView: each map entry is a group whose key is
 * the title and whose value is its list of missions. Groups are found by position in the map's key
 * and value views, so the adapter holds no copy and reads whatever MissionHandler last put in the
 * map. After the map changes, notifyDataSetChanged must be called.
 */
package com.valmevex.app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valmevex.app.model.MissionInfo;
import com.valmevex.app.store.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mission list's groups (the screen's taskMap: a state's title to its missions) and each
 * mission with its points.
 */
class MissionAdapter extends BaseExpandableListAdapter {

    private final MissionListActivity activity;

    MissionAdapter(MissionListActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    private List<MissionInfo> missions(int groupPosition) {
        // Copies the values into a list on every call so they can be indexed. The key and value
        // views of one map iterate in the same order, so position i gives the matching title and
        // missions.
        return (List<MissionInfo>) new ArrayList<Object>(activity.taskMap.values()).get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return activity.taskMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return missions(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return new ArrayList<Object>(activity.taskMap.keySet()).get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return missions(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which shift when groups change; hence hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused through convertView, and the group layout's root must be a TextView for
        // this cast.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_mission_group, parent, false));
        // The mission_group text gets the title and the number of missions; a to-do group of 4
        // passes its title and 4.
        view.setText(activity.getString(R.string.mission_group, getGroup(groupPosition),
                getChildrenCount(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_mission, parent, false);
        MissionInfo info = missions(groupPosition).get(childPosition);
        ((TextView) view.findViewById(R.id.tv_mission_title)).setText(info.getTitle());
        ((TextView) view.findViewById(R.id.tv_mission_points))
                .setText(activity.getString(R.string.mission_points, info.getPoints()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Mission rows are for display only and cannot be selected.
        return false;
    }
}
