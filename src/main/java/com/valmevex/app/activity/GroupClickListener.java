/*
 * Makes the group headers of an ExpandableListView ignore taps, so groups opened in code stay
 * open.
 */
package com.valmevex.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Keeps the update lists' groups open: a tap on a group title does nothing.
 */
public class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    public GroupClickListener(Activity activity) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true marks the click as handled, which stops the list from collapsing the
        // group.
        return true;
    }
}
