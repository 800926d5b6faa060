/*
 * Adds nothing to AppListAdapter; it passes the items and the type string on unchanged.
 */
package com.valmevex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * The apps of a topic, shown as the app lists show them.
 */
public class SpecialAdapter extends AppListAdapter {

    public SpecialAdapter(Context context, List items, String type) {
        super(context, items, type);
    }
}
