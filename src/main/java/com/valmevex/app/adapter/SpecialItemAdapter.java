/*
 * A CollectionAdapter that starts with no list, so it counts zero rows until setData supplies one.
 */
package com.valmevex.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * The topic list: collection rows over a list given later.
 */
public class SpecialItemAdapter extends CollectionAdapter {

    public SpecialItemAdapter(Context context) {
        super(context, null);
    }

    public void setData(List items) {
        this.items = items;
    }
}
